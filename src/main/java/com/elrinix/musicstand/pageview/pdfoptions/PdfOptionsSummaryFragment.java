/*
 * Shows a summary panel for a PDF attachment: the chosen file, page reordering, lyrics-and-chords
 * editing, the annotation file and annotator, and share and print. Arguments from newInstance are
 * read in onCreate. onViewCreated then either starts one loader that resolves the plan item's
 * selected attachment, which in turn restarts the annotation-info and annotation resource-status
 * loaders, or, when an attachment id was passed in, starts all three attachment loaders at once.
 * The loader callbacks share selectedAttachment, selectedAttachmentId and
 * attachmentAnnotationsLoading, and updateAttachmentLoadingUIState combines them to show or hide
 * the loading indicator. Taps on the rows post bus events that carry the selected attachment or
 * its id.
 */
package com.elrinix.musicstand.pageview.pdfoptions;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.pageview.PageViewPopupParent;
import com.elrinix.musicstand.pageview.pdfoptions.events.PrintSelectedEvent;
import com.elrinix.musicstand.pageview.pdfoptions.events.ReorderPagesEvent;
import com.elrinix.musicstand.pageview.pdfoptions.events.SelectAnnotationFileEvent;
import com.elrinix.musicstand.pageview.pdfoptions.events.SelectAnnotationUserEvent;
import com.elrinix.musicstand.pageview.pdfoptions.events.SelectPlanItemFileEvent;
import com.elrinix.musicstand.pageview.pdfoptions.events.ShareSelectedEvent;
import com.elrinix.musicstand.pageview.pdfoptions.loaders.AnnotationInfoLoader;
import com.elrinix.musicstand.pageview.pdfoptions.loaders.PlanItemSelectedAttachmentLoader;
import com.elrinix.musicstand.pageview.pdfoptions.loaders.SelectedAttachmentLoader;
import com.elrinix.musicstand.pageview.pdfoptions.models.AnnotationInfo;
import com.elrinix.musicstand.songs.SongsUtils;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentAnnotationsDataHelper;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.permission.PermissionHelper;

import java.util.List;

public class PdfOptionsSummaryFragment extends BusAwareFragment  {

    /**
     * Loader ids must stay distinct within this fragment's LoaderManager, because restartLoader
     * and destroyLoader find loaders by these ids.
     */
    private static final int PLAN_ITEM_SELECTED_ATTACHMENT_LOADER_ID = 1;
    private static final int SELECTED_ATTACHMENT_LOADER_ID = 2;
    private static final int SELECTED_ATTACHMENT_ANNOTATION_INFO_LOADER_ID = 3;
    private static final int ATTACHMENT_ANNOTATIONS_RESOURCE_STATUS_LOADER_ID = 4;

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String STATE_ATTACHMENT_ID = "attachment_id";
    private static final String STATE_PLAN_ITEM_ID = "plan_item_id";
    private static final String STATE_SONG_ID = "song_id";
    private static final String STATE_ARRANGEMENT_ID = "arrangement_id";
    private static final String STATE_ANNOTATION_MODE = "annotation_mode";


    @BindView(R.id.file_selection_section)
    View fileSelectionSection;
    @BindView(R.id.selected_file_item)
    View selectedFileItem;
    @BindView(R.id.selected_file_name)
    TextView selectedFileName;

    @BindView(R.id.pdf_editing_options_section)
    View pdfEditingOptionsSection;
    @BindView(R.id.reorder_pages)
    View reorderPages;
    @BindView(R.id.lyrics_and_chords_top_divider)
    View lyricsAndChordsTopDivider;
    @BindView(R.id.edit_lyrics_and_chords)
    View editLyricsAndChords;

    @BindView(R.id.annotator_section)
    View annotatorSection;
    @BindView(R.id.annotation_file_section_top_divider)
    View annotationFileSectionTopDivider;
    @BindView(R.id.annotation_file_section)
    View annotationFileSection;
    @BindView(R.id.annotation_file_same_section)
    View annotationFileSameSection;
    @BindView(R.id.annotation_file_different_section)
    View annotationFileDifferentSection;
    @BindView(R.id.annotation_file_name)
    TextView annotationFileName;
    @BindView(R.id.annotation_user)
    TextView annotationUser;

    @BindView(R.id.share_print_section)
    View sharePrintSection;
    @BindView(R.id.share_button)
    View shareButton;
    @BindView(R.id.print_button)
    View printButton;

    /**
     * Shown by updateAttachmentLoadingUIState while the attachment is downloading or its
     * annotation resources still have status entries.
     */
    @BindView(R.id.loading_indicator)
    View loadingIndicator;


    private int planItemId;
    /**
     * Null means the attachment is resolved from the plan item; non-null skips that lookup and
     * also hides the file selection row.
     */
    private String attachmentId;
    /**
     * Id read by the attachment, annotation-info and resource-status loaders when they are
     * created; it comes either from attachmentId or from the plan item's loaded attachment.
     */
    private String selectedAttachmentId;
    private int songId;
    private int arrangementId;
    private boolean annotationMode;

    /**
     * Last attachment delivered by either attachment loader; it is null until the first delivery
     * or when the plan item has none, and every click handler checks it before posting.
     */
    private Attachment selectedAttachment;
    /**
     * True while the resource-status loader last reported at least one entry.
     */
    private boolean attachmentAnnotationsLoading;
    /**
     * Data helpers are created once per fragment instance and handed to the loaders.
     */
    private final PlanItemsDataHelper planItemsDataHelper =
            PlanDataHelperFactory.getInstance().createPlanItemsDataHelper();
    private final AttachmentsDataHelper attachmentsDataHelper =
            SharedDataHelperFactory.getInstance().createAttachmentsDataHelper();
    private final AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper =
            SharedDataHelperFactory.getInstance().createAttachmentAnnotationsDataHelper();
    private final PeopleDataHelper peopleDataHelper =
            PeopleDataHelperFactory.getInstance().createPeopleDataHelper();
    private final ResourcesDataHelper resourcesDataHelper =
            SharedDataHelperFactory.getInstance().createResourcesDataHelper();


    // LOADERS BEGIN


    private final LoaderManager.LoaderCallbacks<Attachment> planItemSelectedAttachmentLoaderHandler = new LoaderManager.LoaderCallbacks<Attachment>() {

        // Builds the loader from planItemId; it is used only when no attachment id was passed in.
        @NonNull
        @Override
        public Loader<Attachment> onCreateLoader(int id, @Nullable Bundle args) {
            return new PlanItemSelectedAttachmentLoader(getActivity(), planItemId, planItemsDataHelper, attachmentsDataHelper);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Attachment> loader, Attachment data) {
            // Each delivery replaces the current attachment and refreshes the indicator before the
            // id comparison below.
            selectedAttachment = data;
            updateAttachmentLoadingUIState();

            if (selectedAttachment != null) {
                // The annotation loaders read selectedAttachmentId only when they are created, so
                // they must be restarted to see a new id. Example: the first delivery has id "a"
                // while the field is null, so both are restarted; a later delivery that is still
                // "a" skips the restart.
                if (!TextUtils.equals(selectedAttachmentId, selectedAttachment.getId())) {
                    selectedAttachmentId = selectedAttachment.getId();

                    // init (restart) annotation loader with new selected attachment
                    LoaderManager.getInstance(PdfOptionsSummaryFragment.this).restartLoader(
                            SELECTED_ATTACHMENT_ANNOTATION_INFO_LOADER_ID,
                            null,
                            annotationInfoLoaderHandler);

                    // init (restart) annotation attachment resource loader with new selected attachment
                    LoaderManager.getInstance(PdfOptionsSummaryFragment.this).restartLoader(
                            ATTACHMENT_ANNOTATIONS_RESOURCE_STATUS_LOADER_ID,
                            null,
                            attachmentAnnotationsResourceStatusLoaderHandler);
                }

                // Title text is refreshed on every delivery, even when the id is unchanged.
                selectedFileName.setText(selectedAttachment.getPdfDisplayTitle());
            } else {
                selectedFileName.setText(getString(R.string.pdf_options_summary_info_empty_text));
                // Clearing the id makes the next non-null attachment count as changed, so its
                // annotation loaders are restarted.
                selectedAttachmentId = null;
                // Only the annotation-info loader is destroyed here; the resource-status loader
                // keeps its last result.
                LoaderManager.getInstance(PdfOptionsSummaryFragment.this).destroyLoader(
                        SELECTED_ATTACHMENT_ANNOTATION_INFO_LOADER_ID);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Attachment> loader) {

        }
    };

    private final LoaderManager.LoaderCallbacks<Attachment> selectedAttachmentLoaderHandler = new LoaderManager.LoaderCallbacks<Attachment>() {

        @NonNull
        @Override
        public Loader<Attachment> onCreateLoader(int id, @Nullable Bundle args) {
            // selectedAttachmentId is set from attachmentId in onViewCreated before initLoader, so
            // this loader always receives the id that was passed in.
            return new SelectedAttachmentLoader(getActivity(), selectedAttachmentId, attachmentsDataHelper);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Attachment> loader, Attachment data) {
            selectedAttachment = data;
            updateAttachmentLoadingUIState();
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Attachment> loader) {

        }
    };

    private final LoaderManager.LoaderCallbacks<AnnotationInfo> annotationInfoLoaderHandler = new LoaderManager.LoaderCallbacks<AnnotationInfo>() {

        @NonNull
        @Override
        public Loader<AnnotationInfo> onCreateLoader(int id, @Nullable Bundle args) {
            // Keyed on the current person as well as the attachment, so the annotation details
            // reflect that person.
            return new AnnotationInfoLoader(
                    getActivity(),
                    peopleDataHelper.getCurrentPersonId(getActivity()),
                    selectedAttachmentId,
                    attachmentsDataHelper,
                    attachmentAnnotationsDataHelper);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<AnnotationInfo> loader, AnnotationInfo data) {
            // The delivered AnnotationInfo is dereferenced without a null check, so the loader is
            // expected to deliver a non-null result; null name fields fall back to the empty-info
            // text.
            annotationFileName.setText(data.annotationFilename != null ?
                    data.annotationFilename :
                    getString(R.string.pdf_options_summary_info_empty_text));
            annotationUser.setText(data.annotationUserName != null ?
                    data.annotationUserName :
                    getString(R.string.pdf_options_summary_info_empty_text));

            // Exactly one of the two panels becomes visible; the other is set to INVISIBLE, so its
            // space stays reserved.
            if (data.annotationAttachmentSameAsAttachment) {
                showAnnotationFileSameInfo();
            } else {
                showAnnotationFileDifferentInfo();
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<AnnotationInfo> loader) {
            // On reset the labels are blanked, but the panel visibility is left as it was.
            annotationFileName.setText(getString(R.string.pdf_options_summary_info_empty_text));
            annotationUser.setText(getString(R.string.pdf_options_summary_info_empty_text));
        }
    };

    private final LoaderManager.LoaderCallbacks<List<ResourceStatus>>
            attachmentAnnotationsResourceStatusLoaderHandler = new LoaderManager.LoaderCallbacks<List<ResourceStatus>>() {

        @NonNull
        @Override
        public Loader<List<ResourceStatus>> onCreateLoader(int id, @Nullable Bundle args) {
            // Status rows are looked up for the "attachment_annotations" resource of the current
            // selectedAttachmentId.
            return resourcesDataHelper.createResourceStatusDataLoader(
                    "attachment_annotations",
                    selectedAttachmentId,
                    getActivity());
        }

        @Override
        public void onLoaderReset(@NonNull Loader<List<ResourceStatus>> loader) {

        }

        @Override
        public void onLoadFinished(@NonNull Loader<List<ResourceStatus>> loader, List<ResourceStatus> data) {
            // Any entry counts as still loading; a null or empty list means done. Example: a list
            // of two statuses sets the flag true and, once an attachment is loaded, shows the
            // indicator.
            attachmentAnnotationsLoading = data != null && data.size() > 0;
            updateAttachmentLoadingUIState();
        }
    };

    // LOADERS END

    public static PdfOptionsSummaryFragment newInstance(
            int planItemId,
            String attachmentId,
            int songId,
            int arrangementId,
            boolean annotationMode) {
        // Pass a null attachmentId to have the plan item's selected attachment resolved; a songId
        // of 0 hides annotation file selection.
        PdfOptionsSummaryFragment fragment = new PdfOptionsSummaryFragment();

        Bundle args = new Bundle();
        args.putInt(STATE_PLAN_ITEM_ID, planItemId);
        args.putString(STATE_ATTACHMENT_ID, attachmentId);
        args.putInt(STATE_SONG_ID, songId);
        args.putInt(STATE_ARRANGEMENT_ID, arrangementId);
        args.putBoolean(STATE_ANNOTATION_MODE, annotationMode);

        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was created without a bundle, so construction
        // must go through newInstance.
        planItemId = requireArguments().getInt(STATE_PLAN_ITEM_ID);
        attachmentId = requireArguments().getString(STATE_ATTACHMENT_ID);
        songId = requireArguments().getInt(STATE_SONG_ID);
        arrangementId = requireArguments().getInt(STATE_ARRANGEMENT_ID);
        annotationMode = requireArguments().getBoolean(STATE_ANNOTATION_MODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pdf_options_summary, container, false);

        // Binding must happen before any bound view is touched below.
        ButterKnife.bind(this, v);

        // Only the permission check for the lyrics option below uses this value.
        String personPermissions = peopleDataHelper.getCurrentPersonMaxPermissions(getActivity());

        // Each listener reads selectedAttachment at click time, so taps made before a load
        // finishes do nothing.
        selectedFileItem.setOnClickListener(v1 -> {
            if (selectedAttachment != null) {
                BusProvider.getInstance().post(new SelectPlanItemFileEvent(selectedAttachment.getId()));
            }
        });
        reorderPages.setOnClickListener(v1 -> {
            if (selectedAttachment != null) {
                BusProvider.getInstance().post(new ReorderPagesEvent(selectedAttachment));
            }
        });

        // The listener is attached whether or not the option is shown; visibility alone gates
        // access.
        editLyricsAndChords.setOnClickListener(v1 ->
                SongsUtils.initiateEditLyricsAndChords(songId, arrangementId, getActivity()));
        // The option is shown only with permission level at least 6 and both ids positive.
        // Example: songId 12 with arrangementId 0 hides it.
        if (PermissionHelper.permissionIsAtLeastLevel(personPermissions, 6)
                && songId > 0
                && arrangementId > 0) {
            showEditLyricsAndChordsOption();
        } else {
            hideEditLyricsAndChordsOption();
        }

        annotatorSection.setOnClickListener(v1 -> {
            if (selectedAttachment != null) {
                // The annotator and annotation-file events carry the same three values: the
                // attachment id, its logical annotation attachment id and the annotation user id
                // resolved for the current person.
                BusProvider.getInstance().post(new SelectAnnotationUserEvent(
                        selectedAttachment.getId(),
                        selectedAttachment.getLogicalAnnotationAttachmentId(),
                        selectedAttachment.getLogicalAnnotationUserId(peopleDataHelper.getCurrentPersonId(getActivity()))));
            }
        });
        annotationFileSection.setOnClickListener(v1 -> {
            if (selectedAttachment != null) {
                BusProvider.getInstance().post(new SelectAnnotationFileEvent(
                        selectedAttachment.getId(),
                        selectedAttachment.getLogicalAnnotationAttachmentId(),
                        selectedAttachment.getLogicalAnnotationUserId(peopleDataHelper.getCurrentPersonId(getActivity()))));
            }
        });

        shareButton.setOnClickListener(v1 -> {
            if (selectedAttachment != null) {
                BusProvider.getInstance().post(new ShareSelectedEvent(selectedAttachment.getId()));
            }
        });
        printButton.setOnClickListener(v1 -> {
            if (selectedAttachment != null) {
                BusProvider.getInstance().post(new PrintSelectedEvent(selectedAttachment.getId()));
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on each resume, and only when the parent fragment is a
        // PageViewPopupParent; otherwise no title is set.
        if (getParentFragment() instanceof PageViewPopupParent) {
            ((PageViewPopupParent) getParentFragment()).setTitle(getString(R.string.pdf_options_summary_title));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no attachment id, a single loader runs and its callback starts the other two.
        // Otherwise selectedAttachmentId is set first because all three loaders read it when
        // created. initLoader reuses an existing loader with the same id when the view is
        // recreated.
        if (attachmentId == null) {
            LoaderManager.getInstance(this).initLoader(
                    PLAN_ITEM_SELECTED_ATTACHMENT_LOADER_ID, null, planItemSelectedAttachmentLoaderHandler);
        } else {
            selectedAttachmentId = attachmentId;
            LoaderManager.getInstance(this).initLoader(
                    SELECTED_ATTACHMENT_LOADER_ID, null, selectedAttachmentLoaderHandler);
            LoaderManager.getInstance(this).initLoader(
                    SELECTED_ATTACHMENT_ANNOTATION_INFO_LOADER_ID, null, annotationInfoLoaderHandler);
            LoaderManager.getInstance(this).initLoader(
                    ATTACHMENT_ANNOTATIONS_RESOURCE_STATUS_LOADER_ID, null, attachmentAnnotationsResourceStatusLoaderHandler);
        }

        // apply ui adjustments for different entry points
        if (songId == 0) {
            // Only an exact 0 hides the option; any other songId keeps it.
            hideAnnotationFileSelectionOption();
        }

        // The file row is hidden when the attachment was given directly or in annotation mode.
        if (attachmentId != null || annotationMode) {
            hideFileInfo();
        }

        // Annotation mode also hides the editing and share/print sections, which leaves the
        // annotation section.
        if (annotationMode) {
            hidePdfEditingOptionsSection();
            hideActionsSection();
        }

        // Both annotation panels start invisible and stay that way until the annotation-info
        // loader delivers.
        hideAnnotationFileInfo();
    }

    /**
     * Called after every attachment delivery and resource-status result. If selectedAttachment is
     * null, the indicator keeps whatever visibility it had.
     */
    private void updateAttachmentLoadingUIState() {
        if (selectedAttachment != null) {
            if(selectedAttachment.isDownloading() || attachmentAnnotationsLoading) {
                loadingIndicator.setVisibility(View.VISIBLE);
            } else {
                loadingIndicator.setVisibility(View.GONE);
            }
        }
    }

    private void hideFileInfo() {
        fileSelectionSection.setVisibility(View.GONE);
    }

    private void hideAnnotationFileSelectionOption() {
        annotationFileSectionTopDivider.setVisibility(View.GONE);
        annotationFileSection.setVisibility(View.GONE);
    }

    private void hidePdfEditingOptionsSection() {
        pdfEditingOptionsSection.setVisibility(View.GONE);
    }

    private void showEditLyricsAndChordsOption() {
        editLyricsAndChords.setVisibility(View.VISIBLE);
        lyricsAndChordsTopDivider.setVisibility(View.VISIBLE);
    }

    private void hideEditLyricsAndChordsOption() {
        editLyricsAndChords.setVisibility(View.GONE);
        lyricsAndChordsTopDivider.setVisibility(View.GONE);
    }

    private void hideActionsSection() {
        sharePrintSection.setVisibility(View.GONE);
    }

    private void hideAnnotationFileInfo() {
        // INVISIBLE rather than GONE keeps the layout from shifting when the annotation info
        // arrives.
        annotationFileSameSection.setVisibility(View.INVISIBLE);
        annotationFileDifferentSection.setVisibility(View.INVISIBLE);
    }

    private void showAnnotationFileDifferentInfo() {
        annotationFileSameSection.setVisibility(View.INVISIBLE);
        annotationFileDifferentSection.setVisibility(View.VISIBLE);
    }

    private void showAnnotationFileSameInfo() {
        annotationFileSameSection.setVisibility(View.VISIBLE);
        annotationFileDifferentSection.setVisibility(View.INVISIBLE);
    }

}
