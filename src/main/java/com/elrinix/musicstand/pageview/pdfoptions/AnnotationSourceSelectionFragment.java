/*
 * Shows a popup page where the user chooses whose annotations to display on the current attachment
 * and which file supplies them. Once the view exists, three loaders run side by side. One fills
 * the list of annotating users for the annotation attachment, one fills the header with the
 * annotation file's name, and one watches the current attachment record. When that record reports
 * a different annotation source or user, the fragment updates its shared ids and refreshes the
 * user list. Choices are not applied here; they are posted as events on the scoped bus, carrying
 * the current ids.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.pageview.PageViewPopupParent;
import com.elrinix.musicstand.pageview.pdfoptions.events.AnnotationUserSelectedEvent;
import com.elrinix.musicstand.pageview.pdfoptions.events.SelectAnnotationFileEvent;
import com.elrinix.musicstand.pageview.pdfoptions.loaders.AnnotationInfoLoader;
import com.elrinix.musicstand.pageview.pdfoptions.loaders.OnlineAttachmentAnnotationsLoader;
import com.elrinix.musicstand.pageview.pdfoptions.models.AnnotationInfo;
import com.elrinix.musicstand.views.DefaultInteriorRecyclerViewItemDecorator;
import com.elrinix.musicstand.views.ViewUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentAnnotationsDataHelper;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;

import java.util.ArrayList;
import java.util.List;

public class AnnotationSourceSelectionFragment extends BusAwareFragment {

    /**
     * The loader ids only need to be distinct within this fragment's LoaderManager; restartLoader
     * reuses the first id to fetch the user list again for a new source.
     */
    private final static int ANNOTATION_ATTACHMENTS_LOADER_ID = 1;
    private final static int ANNOTATION_INFO_LOADER_ID = 2;
    private final static int ANNOTATION_ATTACHMENT_LOADER_ID = 3;

    private final static String CURRENT_ATTACHMENT_ID_KEY = "current_attachment_id";
    private final static String ANNOTATION_ATTACHMENT_ID_KEY = "annotation_attachment_id";
    /**
     * The annotation id and user id are saved under these keys and read back in onViewCreated,
     * where they override the argument values, because the attachment loader may change both after
     * creation.
     */
    private final static String SAVED_ANNOTATION_ATTACHMENT_ID_KEY = "saved_annotation_attachment_id";
    private final static String CURRENT_ANNOTATION_USER_ID_KEY = "current_annotation_user_id";
    private final static String SAVED_CURRENT_ANNOTATION_USER_ID_KEY = "saved_current_annotation_user_id";
    private final static String SHOW_SOURCE_FILE_SELECTION_KEY = "show_source_file_selection";

    @BindView(R.id.source_file_selection_section)
    View sourceFileSelectionSection;
    @BindView(R.id.annotation_file_name)
    TextView annotationFileName;
    @BindView(R.id.annotation_user_list_section)
    View userListSection;
    @BindView(R.id.annotation_user_list)
    RecyclerView userList;
    @BindView(R.id.no_annotations_available_section)
    View noAnnotationsAvailableSection;
    @BindView(R.id.loading_indicator)
    View loadingIndicator;

    private AnnotationUserSelectionRecyclerAdapter adapter;

    private String currentAttachmentId;
    private String annotationAttachmentId;
    /**
     * Holds the user whose annotations are selected. It is compared against each annotation's user
     * id, so a click on the user already selected posts nothing.
     */
    private int currentAnnotationUserId = 0;
    private boolean showSourceFileSelection;

    /**
     * The adapter is handed this same list, so results are cleared and added in place rather than
     * assigning a new list. Row tags index into it.
     */
    private final List<AttachmentAnnotation> attachmentAnnotations = new ArrayList<>();

    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance()
            .createPeopleDataHelper();
    private final AttachmentsDataHelper attachmentsDataHelper = SharedDataHelperFactory.getInstance()
            .createAttachmentsDataHelper();
    private final AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper = SharedDataHelperFactory.getInstance()
            .createAttachmentAnnotationsDataHelper();
    private final AttachmentApi attachmentApi = ApiFactory.getInstance().createAttachmentApi();

    public AnnotationSourceSelectionFragment() {}

    /**
     * currentAttachmentId is the attachment on screen and attachmentId the one supplying
     * annotations. All four values go into the arguments bundle, which onCreate reads back,
     * including after the fragment is recreated.
     */
    public static AnnotationSourceSelectionFragment newInstance(String currentAttachmentId,
                                                                String attachmentId,
                                                                int annotationUserId,
                                                                boolean showSourceFileSelection) {
        AnnotationSourceSelectionFragment fragment = new AnnotationSourceSelectionFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CURRENT_ATTACHMENT_ID_KEY, currentAttachmentId);
        bundle.putString(ANNOTATION_ATTACHMENT_ID_KEY, attachmentId);
        bundle.putInt(CURRENT_ANNOTATION_USER_ID_KEY, annotationUserId);
        bundle.putBoolean(SHOW_SOURCE_FILE_SELECTION_KEY, showSourceFileSelection);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentAttachmentId = requireArguments().getString(CURRENT_ATTACHMENT_ID_KEY);
        annotationAttachmentId = requireArguments().getString(ANNOTATION_ATTACHMENT_ID_KEY);
        currentAnnotationUserId = requireArguments().getInt(CURRENT_ANNOTATION_USER_ID_KEY);
        showSourceFileSelection = requireArguments().getBoolean(SHOW_SOURCE_FILE_SELECTION_KEY);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.annotation_source_selection_fragment, container, false);
        ButterKnife.bind(this, view);
        // With the section hidden, the file-name row cannot be tapped, so no
        // SelectAnnotationFileEvent is posted.
        if (!showSourceFileSelection) {
            sourceFileSelectionSection.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set only when the parent fragment implements PageViewPopupParent; otherwise
        // nothing happens.
        if (getParentFragment() instanceof PageViewPopupParent) {
            ((PageViewPopupParent)getParentFragment()).setTitle(
                    getString(R.string.pdf_options_source_annotation_selection_title));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_ANNOTATION_ATTACHMENT_ID_KEY, annotationAttachmentId);
        outState.putInt(SAVED_CURRENT_ANNOTATION_USER_ID_KEY, currentAnnotationUserId);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restored values replace the arguments before the adapter and loaders are built, so both
        // start from the ids in effect before recreation.
        if (savedInstanceState != null) {
            annotationAttachmentId = savedInstanceState.getString(SAVED_ANNOTATION_ATTACHMENT_ID_KEY);
            currentAnnotationUserId = savedInstanceState.getInt(SAVED_CURRENT_ANNOTATION_USER_ID_KEY);
        }
        annotationFileName.setOnClickListener(this::onSelectAnnotationFileClicked);
        userList.setLayoutManager(new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL, false));
        // The adapter gets the current person's id, the shared annotation list, the selected user
        // id and the row click listener.
        adapter = new AnnotationUserSelectionRecyclerAdapter(
                peopleDataHelper.getCurrentPersonId(getActivity()),
                attachmentAnnotations,
                currentAnnotationUserId,
                userOnClickListener
        );
        userList.setAdapter(adapter);
        DefaultInteriorRecyclerViewItemDecorator itemDecoration =
                new DefaultInteriorRecyclerViewItemDecorator(getActivity(),
                    ViewUtils.getDrawableResIdFromAttribute(requireActivity(),
                            R.attr.pdfOptionsListItemDivider)
                );
        userList.addItemDecoration(itemDecoration);
        // initLoader reuses an existing loader with the same id, so onCreateLoader reads
        // annotationAttachmentId only when no loader exists yet. A later change of source must go
        // through restartLoader.
        LoaderManager.getInstance(this).initLoader(ANNOTATION_ATTACHMENTS_LOADER_ID, null,
                attachmentAnnotationsLoaderHandler);
        LoaderManager.getInstance(this).initLoader(ANNOTATION_INFO_LOADER_ID, null,
                annotationInfoLoaderHandler);
        LoaderManager.getInstance(this).initLoader(ANNOTATION_ATTACHMENT_LOADER_ID, null,
                attachmentLoaderHandler);
    }

    /**
     * The indicator is hidden when a user list arrives and shown when that list is restarted for a
     * new source.
     */
    private void setLoading(boolean isLoading) {
        loadingIndicator.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    private void onSelectAnnotationFileClicked(View v) {
        getScopedBus().post(new SelectAnnotationFileEvent(currentAttachmentId,
                annotationAttachmentId, currentAnnotationUserId));
    }

    private final View.OnClickListener userOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row's tag is unboxed to an int and used as an index into attachmentAnnotations;
            // a null tag throws on unboxing.
            int index = (int)view.getTag();
            AttachmentAnnotation attachmentAnnotation = attachmentAnnotations.get(index);
            // The fragment does not change currentAnnotationUserId here; it only posts the choice
            // together with that annotation's updatedAt. The stored id changes only when the
            // attachment loader reports a new logical user.
            if (attachmentAnnotation.getUserId() != currentAnnotationUserId) {
                getScopedBus().post(new AnnotationUserSelectedEvent(currentAttachmentId,
                        annotationAttachmentId, attachmentAnnotation.getUserId(),
                        attachmentAnnotation.getUpdatedAt()));
            }
        }
    };

    private final LoaderManager.LoaderCallbacks<List<AttachmentAnnotation>>
            attachmentAnnotationsLoaderHandler = new LoaderManager.LoaderCallbacks<List<AttachmentAnnotation>>() {

        @Override
        public Loader<List<AttachmentAnnotation>> onCreateLoader(int id, Bundle args) {
            // The annotation attachment id is captured when the loader is created, so after a
            // source change only a restart makes it fetch the new one.
            return new OnlineAttachmentAnnotationsLoader(getActivity(),
                    annotationAttachmentId, attachmentsDataHelper, attachmentAnnotationsDataHelper,
                    peopleDataHelper, attachmentApi);
        }

        @Override
        public void onLoaderReset(Loader<List<AttachmentAnnotation>> loader) {

        }

        @Override
        public void onLoadFinished(Loader<List<AttachmentAnnotation>> loader,
                                   List<AttachmentAnnotation> attachmentAnnotations) {
            // A null result is treated like an empty list. For example, null clears the list, the
            // size is then 0, and the no-annotations section is shown in place of the user list.
            setLoading(false);
            AnnotationSourceSelectionFragment.this.attachmentAnnotations.clear();
            if (attachmentAnnotations != null) {
                AnnotationSourceSelectionFragment.this.attachmentAnnotations
                        .addAll(attachmentAnnotations);
            }
            adapter.notifyDataSetChanged();
            if (AnnotationSourceSelectionFragment.this.attachmentAnnotations.size() > 0) {
                userListSection.setVisibility(View.VISIBLE);
                noAnnotationsAvailableSection.setVisibility(View.GONE);
            } else {
                userListSection.setVisibility(View.GONE);
                noAnnotationsAvailableSection.setVisibility(View.VISIBLE);
            }
        }
    };

    private final LoaderManager.LoaderCallbacks<AnnotationInfo> annotationInfoLoaderHandler =
            new LoaderManager.LoaderCallbacks<AnnotationInfo>() {

        @Override
        public void onLoadFinished(@NonNull Loader<AnnotationInfo> loader, AnnotationInfo info) {
            // With no file name, the shared placeholder text is shown; a reset also falls back to
            // that placeholder.
            annotationFileName.setText(info.annotationFilename == null
                    ? getString(R.string.pdf_options_summary_info_empty_text)
                    : info.annotationFilename);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<AnnotationInfo> loader) {
            annotationFileName.setText(getString(R.string.pdf_options_summary_info_empty_text));
        }

        @NonNull
        @Override
        public Loader<AnnotationInfo> onCreateLoader(int id, Bundle args) {
            // The file name is looked up from the current person and currentAttachmentId, not from
            // annotationAttachmentId, so this loader never needs restarting when the source
            // changes.
            return new AnnotationInfoLoader(
                    getActivity(),
                    peopleDataHelper.getCurrentPersonId(getActivity()),
                    currentAttachmentId,
                    attachmentsDataHelper,
                    attachmentAnnotationsDataHelper
                    );
        }
    };


    private final LoaderManager.LoaderCallbacks<Attachment> attachmentLoaderHandler =
            new LoaderManager.LoaderCallbacks<Attachment>() {

        @Override
        public void onLoadFinished(@NonNull Loader<Attachment> loader, Attachment attachment) {
            // A null attachment leaves every id and the list untouched.
            if (attachment != null) {
                // TextUtils.equals treats two nulls as equal, so a missing source on both sides
                // counts as unchanged.
                if (!TextUtils.equals(annotationAttachmentId,
                        attachment.getLogicalAnnotationAttachmentId())) {
                    // The annotation source changed, so the list of annotating users is reloaded
                    annotationAttachmentId = attachment.getLogicalAnnotationAttachmentId();
                    // The logical annotation user is derived relative to the current person's id.
                    currentAnnotationUserId = attachment.getLogicalAnnotationUserId(
                            peopleDataHelper.getCurrentPersonId(getActivity()));
                    adapter.updateCurrentAnnotationUserId(currentAnnotationUserId, false);
                    setLoading(true);
                    // restartLoader drops the old loader, so onCreateLoader runs again and picks
                    // up the annotationAttachmentId just assigned.
                    LoaderManager.getInstance(AnnotationSourceSelectionFragment.this)
                            .restartLoader(ANNOTATION_ATTACHMENTS_LOADER_ID,
                                    null,
                                    attachmentAnnotationsLoaderHandler);
                } else {
                    // The source is unchanged, so only the selected user can differ; the adapter
                    // is updated and the list is not reloaded.
                    if (currentAnnotationUserId
                            != attachment.getLogicalAnnotationUserId(
                                    peopleDataHelper.getCurrentPersonId(getActivity()))) {
                        currentAnnotationUserId =
                                attachment.getLogicalAnnotationUserId(
                                        peopleDataHelper.getCurrentPersonId(getActivity()));
                        adapter.updateCurrentAnnotationUserId(currentAnnotationUserId, true);
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Attachment> loader) {
        }

        @NonNull
        @Override
        public Loader<Attachment> onCreateLoader(int id, Bundle args) {
            // The watched record is the attachment on screen, keyed by currentAttachmentId, which
            // never changes after onCreate.
            return attachmentsDataHelper.createAttachmentByIdDataLoader(
                    currentAttachmentId,
                    getActivity()
            );
        }
    };
}
