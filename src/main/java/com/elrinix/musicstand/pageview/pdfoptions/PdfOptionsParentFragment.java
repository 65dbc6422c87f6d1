/*
 * Runs the PDF options flow inside its own toolbar and child fragment container, starting with
 * PdfOptionsSummaryFragment. Bus events push selection fragments (annotation file, annotation
 * user, plan item file) onto the child back stack with slide animations, and the matching
 * "selected" events pop them again. Annotation selections are kept in fields and start a
 * LoadAttachmentAnnotation loader under id 1. The loading flag, the chosen ids and a
 * song-refreshed flag go into saved state, so a load that was in progress resumes after
 * recreation. Share, print and page-reorder events start other activities. The toolbar button
 * either pops one level or posts ClosePdfOptionsEvent.
 */
package com.elrinix.musicstand.pageview.pdfoptions;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.analytics.EventLogUtils;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.pageview.PageViewPopupParent;
import com.elrinix.musicstand.pageview.pdfoptions.events.AnnotationFileSelectedEvent;
import com.elrinix.musicstand.pageview.pdfoptions.events.AnnotationUserSelectedEvent;
import com.elrinix.musicstand.pageview.pdfoptions.events.ClosePdfOptionsEvent;
import com.elrinix.musicstand.pageview.pdfoptions.events.PdfOptionsEventHelper;
import com.elrinix.musicstand.pageview.pdfoptions.events.PlanItemFileSelectedEvent;
import com.elrinix.musicstand.pageview.pdfoptions.events.PrintSelectedEvent;
import com.elrinix.musicstand.pageview.pdfoptions.events.ReorderPagesEvent;
import com.elrinix.musicstand.pageview.pdfoptions.events.SelectAnnotationFileEvent;
import com.elrinix.musicstand.pageview.pdfoptions.events.SelectAnnotationUserEvent;
import com.elrinix.musicstand.pageview.pdfoptions.events.SelectPlanItemFileEvent;
import com.elrinix.musicstand.pageview.pdfoptions.events.ShareSelectedEvent;
import com.elrinix.musicstand.pageview.pdfoptions.loaders.LoadAttachmentAnnotation;
import com.elrinix.musicstand.services.ServicesUtils;
import com.elrinix.musicstand.views.ViewUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentAnnotationsDataHelper;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.Attachment;

import com.squareup.otto.Subscribe;

import java.util.List;

public class PdfOptionsParentFragment extends BusAwareFragment implements PageViewPopupParent, FragmentManager.OnBackStackChangedListener {

    /**
     * These argument keys double as intent extra names in PdfOptionsActivity, so both hosts hand
     * over ids under the same strings.
     */
    public static final String PLAN_ID = "plan_id";

    public static final String PLAN_ITEM_ID = "plan_item_id";

    private static final String ATTACHMENT_ID = "attachment_id";

    /**
     * A public alias of the private key, so outside callers write the same key this fragment reads
     * in onViewCreated.
     */
    public static final String CURRENT_ATTACHMENT_ID = ATTACHMENT_ID;

    public static final String SONG_ID = "song_id";

    public static final String ARRANGEMENT_ID = "arrangement_id";

    /**
     * Not taken from the arguments. It stays null until an annotation selection event arrives or
     * saved state is restored, and it is later passed to ServicesUtils when a load succeeds.
     */
    private String currentAttachmentId;

    /**
     * Keys used only by onSaveInstanceState and the restore branch of onViewCreated.
     */
    private static final String SAVED_ATTACHMENT_ANNOTATION_LOADING = "saved_attachment_annotation_loading";

    private static final String SAVED_CURRENT_ATTACHMENT_ID = "saved_current_attachment_id";

    private static final String SAVED_ANNOTATION_ATTACHMENT_ID = "saved_annotation_attachment_id";

    private static final String SAVED_ANNOTATION_USER_ID = "saved_annotation_user_id";

    private static final String SAVED_SONG_REFRESHED = "saved_song_refreshed";

    /**
     * Each fragment instance creates its own helpers. They feed the annotation loader and the
     * one-time song refresh.
     */
    private final ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().createApiServiceHelper();

    private final OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().createOrganizationDataHelper();

    private final AttachmentsDataHelper attachmentsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentsDataHelper();

    private final AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentAnnotationsDataHelper();

    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();

    private final AttachmentApi attachmentApi = ApiFactory.getInstance().createAttachmentApi();

    /**
     * Filled by ButterKnife.bind in onCreateView, so the toolbar is null before the view exists.
     */
    @BindView(R.id.pdf_options_toolbar)
    Toolbar toolbar;

    @BindView(R.id.loading_indicator)
    View loadingIndicator;

    /**
     * The ids live in the arguments bundle, so requireArguments() still returns them after the
     * fragment is recreated.
     */
    public static PdfOptionsParentFragment newInstance(int planId, int planItemId, String attachmentId, int songId, int arrangementId) {
        PdfOptionsParentFragment parentFragment = new PdfOptionsParentFragment();
        Bundle args = new Bundle();
        args.putInt(PLAN_ID, planId);
        args.putInt(PLAN_ITEM_ID, planItemId);
        args.putString(ATTACHMENT_ID, attachmentId);
        args.putInt(SONG_ID, songId);
        args.putInt(ARRANGEMENT_ID, arrangementId);
        parentFragment.setArguments(args);
        return parentFragment;
    }

    /**
     * Builds the annotation-file picker from this fragment's plan and song arguments plus the
     * selection carried by the event.
     */
    @Subscribe
    public void onSelectAnnotationFile(SelectAnnotationFileEvent event) {
        AnnotationFileSelectionFragment annotationFileSelectionFragment = AnnotationFileSelectionFragment.newInstance(requireArguments().getInt(PLAN_ID),
                requireArguments().getInt(PLAN_ITEM_ID),
                event.currentAttachmentId,
                event.currentAnnotationAttachmentId,
                event.currentAnnotationUserId,
                requireArguments().getInt(SONG_ID),
                requireArguments().getInt(ARRANGEMENT_ID));

        int songId = requireArguments().getInt(SONG_ID);
        int arrangementId = requireArguments().getInt(ARRANGEMENT_ID);
        // The song is refreshed at most once per fragment, and the flag survives recreation
        // through saved state. For example, songId -1 from a missing extra skips the refresh, and
        // a second visit with songId 42 skips it because songRefreshed is already true.
        if (songId > 0 && !songRefreshed) {
            songRefreshed = true;
            annotationFileSelectionFragment.refreshSong(apiServiceHelper, organizationDataHelper.getCurrentOrganizationId(getActivity()),
                    songId, arrangementId, getActivity());
        }

        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, so going back slides the
        // opposite way.
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
        transaction.replace(R.id.pdf_options_fragment_container, annotationFileSelectionFragment);
        // Adding to the back stack lets navigation pop the picker, and onBackStackChanged turns
        // the icon into a back arrow.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Same push pattern as the file picker, but the user picker only needs the ids carried by the
     * event.
     */
    @Subscribe
    public void onSelectAnnotationUser(SelectAnnotationUserEvent event) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
        transaction.replace(R.id.pdf_options_fragment_container, AnnotationUserSelectionFragment.newInstance(event.currentAttachmentId,
                event.annotationAttachmentId,
                event.currentAnnotationUserId));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * The plan item file picker gets the plan ids from the arguments and marks the event's
     * attachment as currently selected.
     */
    @Subscribe
    public void onSelectPlanItemFile(SelectPlanItemFileEvent event) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
        transaction.replace(R.id.pdf_options_fragment_container, PlanItemFileSelectionFragment.newInstance(requireArguments().getInt(PLAN_ID),
                requireArguments().getInt(PLAN_ITEM_ID),
                event.selectedAttachmentId));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Subscribe
    public void onShareSelected(ShareSelectedEvent event) {
        sharePdf(event.attachmentId);
    }

    @Subscribe
    public void onPrintSelected(PrintSelectedEvent event) {
        printPdf(event.attachmentId);
    }

    @Subscribe
    public void onReorderPages(ReorderPagesEvent event) {
        startPdfReorder(event.attachment);
    }

    @Subscribe
    public void onAnnotationFileSelected(AnnotationFileSelectedEvent event) {
        // The immediate pop removes the picker synchronously, so the previous screen is back
        // before the loader starts showing the indicator.
        getChildFragmentManager().popBackStackImmediate();
        currentAttachmentId = event.currentAttachmentId;
        annotationAttachmentId = event.annotationAttachmentId;
        // The file event carries the user id as currentAnnotationUserId, while the user event
        // names it annotationUserId.
        annotationUserId = event.currentAnnotationUserId;
        // Loader id 1 is shared by both selection paths. A load with that id that is still running
        // is replaced by one with these new arguments.
        LoaderManager.getInstance(this).restartLoader(1, createLoadAttachmentUserAnnotationLoaderArgs(), loadAttachmentAnnotationLoaderHandler);
    }

    @Subscribe
    public void onAnnotationUserSelected(AnnotationUserSelectedEvent event) {
        getChildFragmentManager().popBackStackImmediate();
        currentAttachmentId = event.currentAttachmentId;
        annotationAttachmentId = event.annotationAttachmentId;
        annotationUserId = event.annotationUserId;
        LoaderManager.getInstance(this).restartLoader(1, createLoadAttachmentUserAnnotationLoaderArgs(), loadAttachmentAnnotationLoaderHandler);
    }

    @Subscribe
    public void onPlanItemFileSelected(PlanItemFileSelectedEvent event) {
        // Only closes the picker. Any reaction to the chosen file happens outside this fragment.
        getChildFragmentManager().popBackStackImmediate();
    }

    /**
     * With one or more entries on the child back stack, a tap pops a single level, so a count of 1
     * returns to the summary. At 0 the close event is posted instead.
     */
    private void handleNavigationClick() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStackImmediate();
        } else {
            getScopedBus().post(new ClosePdfOptionsEvent());
        }
    }

    /**
     * Keeps the navigation icon in step with handleNavigationClick: a back arrow while a pop is
     * possible, otherwise a close icon.
     */
    @Override
    public void onBackStackChanged() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            toolbar.setNavigationIcon(R.drawable.ic_back_navigation);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_close_navigation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added here and removed in onDestroy, so the listener lives exactly as long as the
        // fragment.
        getChildFragmentManager().addOnBackStackChangedListener(this);
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pdf_options_parent, container, false);
        // Binding must happen before onViewCreated, because setupToolBar and
        // setAttachmentAnnotationLoading use the bound views.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getChildFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The summary is only placed on first creation. After recreation the child manager
        // restores whichever fragment was showing, together with its back stack.
        if (savedInstanceState == null) {
            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            transaction.replace(R.id.pdf_options_fragment_container, PdfOptionsSummaryFragment.newInstance(requireArguments().getInt(PLAN_ITEM_ID), requireArguments().getString(ATTACHMENT_ID),
                    requireArguments().getInt(SONG_ID), requireArguments().getInt(ARRANGEMENT_ID), false));
            transaction.commit();
        }
        // The icon is chosen from the current back stack count, so a restored picker entry gets
        // the back arrow straight away.
        setupToolBar();
        if (savedInstanceState != null) {
            attachmentAnnotationLoading = savedInstanceState.getBoolean(SAVED_ATTACHMENT_ANNOTATION_LOADING);
            currentAttachmentId = savedInstanceState.getString(SAVED_CURRENT_ATTACHMENT_ID);
            annotationAttachmentId = savedInstanceState.getString(SAVED_ANNOTATION_ATTACHMENT_ID);
            annotationUserId = savedInstanceState.getInt(SAVED_ANNOTATION_USER_ID);
            songRefreshed = savedInstanceState.getBoolean(SAVED_SONG_REFRESHED);
            // Re-applies the restored flag so the indicator is visible again if a load was
            // running.
            setAttachmentAnnotationLoading(attachmentAnnotationLoading);
            // initLoader reattaches to a loader with id 1 that is still alive, or starts a new one
            // from the restored ids. restartLoader would throw away a load that is already
            // running.
            if (attachmentAnnotationLoading) {
                LoaderManager.getInstance(this).initLoader(1, createLoadAttachmentUserAnnotationLoaderArgs(), loadAttachmentAnnotationLoaderHandler);
            }
        }
    }

    /**
     * The keys here must match the ones read in onCreateLoader.
     */
    private Bundle createLoadAttachmentUserAnnotationLoaderArgs() {
        Bundle args = new Bundle();
        args.putString("annotation_attachment_id", annotationAttachmentId);
        args.putInt("annotation_user_id", annotationUserId);
        return args;
    }

    /**
     * Sharing goes through PdfSharingActivity only when some app can receive a PDF; otherwise a
     * toast explains why nothing happened.
     */
    private void sharePdf(String attachmentId) {
        if (canSharePdf()) {
            startPdfActivity(0, attachmentId);
        } else {
            showNoPdfSharingAppInstalledToast();
        }
    }

    private void showNoPdfSharingAppInstalledToast() {
        Toast toast = Toast.makeText(getActivity(),
                getResources().getString(R.string.no_pdf_sharing_app_installed_string), Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Asks the package manager for activities that accept ACTION_SEND with the PDF type. An empty
     * list means sharing is unavailable.
     */
    private boolean canSharePdf() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        PackageManager packageManager = requireActivity().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(shareIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() != 0;
    }

    private void printPdf(String attachmentId) {
        if (canPrintPdf()) {
            startPdfActivity(1, attachmentId);
        } else {
            showNoPdfPrintingAppInstalledToast();
        }
    }

    private void showNoPdfPrintingAppInstalledToast() {
        Toast toast = Toast.makeText(getActivity(),
                getResources().getString(R.string.no_pdf_printing_app_installed_string), Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Printing availability is judged by whether any activity can handle ACTION_VIEW for a PDF.
     */
    private boolean canPrintPdf() {
        Intent printIntent = new Intent(Intent.ACTION_VIEW);
        printIntent.setType("application/pdf");
        PackageManager packageManager = requireActivity().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(printIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() != 0;
    }

    // mode 0 shares the PDF, mode 1 prints it
    private void startPdfActivity(int mode, String attachmentId) {
        Intent pdfActivityIntent = new Intent(getActivity(), PdfSharingActivity.class);
        // Any mode other than 0 is written as 1.
        if (mode == 0) {
            pdfActivityIntent.putExtra("mode", 0);
        } else {
            pdfActivityIntent.putExtra("mode", 1);
        }
        pdfActivityIntent.putExtra("attachment_id", attachmentId);
        startActivity(pdfActivityIntent);
        // Replaces the default activity transition with short fades.
        requireActivity().overridePendingTransition(R.anim.fadein_short, R.anim.fadeout_short);
    }

    /**
     * Registered in a field initializer, so it exists before the fragment is created, as
     * registerForActivityResult requires. Only result code 1 sends the pages-changed event;
     * RESULT_OK (-1) and RESULT_CANCELED (0) are ignored.
     */
    private final ActivityResultLauncher<Intent> pageReorderLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == 1) {
            PdfOptionsEventHelper.getInstance().sendPdfPagesChangedEvent(getActivity());
        }
    });

    private void startPdfReorder(Attachment pdfAttachment) {
        Intent pdfReorderActivityIntent = new Intent(getActivity(), PageReorderActivity.class);
        pdfReorderActivityIntent.putExtra("attachment", pdfAttachment);
        pageReorderLauncher.launch(pdfReorderActivityIntent);
    }

    /**
     * Re-run on every new view, because the toolbar instance is replaced each time the view is
     * created.
     */
    void setupToolBar() {
        toolbar.setNavigationOnClickListener(view -> handleNavigationClick());
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            toolbar.setNavigationIcon(R.drawable.ic_back_navigation);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_close_navigation);
        }
        // The title colour comes from a theme attribute, so it follows the dark or light theme
        // chosen by the host.
        toolbar.setTitleTextColor(ViewUtils.getColorFromAttribute(requireActivity(), R.attr.pdfOptionsToolbarTextColor));
    }

    /**
     * Lets content in the child container set the toolbar title through the PageViewPopupParent
     * interface.
     */
    @Override
    public void setTitle(String productName) {
        toolbar.setTitle(productName);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving these together lets onViewCreated restore the selection and resume a running
        // load.
        outState.putBoolean(SAVED_ATTACHMENT_ANNOTATION_LOADING, attachmentAnnotationLoading);
        outState.putString(SAVED_CURRENT_ATTACHMENT_ID, currentAttachmentId);
        outState.putString(SAVED_ANNOTATION_ATTACHMENT_ID, annotationAttachmentId);
        outState.putInt(SAVED_ANNOTATION_USER_ID, annotationUserId);
        outState.putBoolean(SAVED_SONG_REFRESHED, songRefreshed);
    }

    /**
     * True from onCreateLoader until onLoadFinished. It drives the indicator and decides whether
     * the loader is restarted after recreation.
     */
    private boolean attachmentAnnotationLoading;

    private String annotationAttachmentId;

    /**
     * Restored with getInt, so it is 0 when the saved key is absent.
     */
    private int annotationUserId;

    /**
     * Set on the first annotation-file navigation with a positive song id and saved, so recreation
     * does not refresh the song again.
     */
    private boolean songRefreshed;

    private final LoaderManager.LoaderCallbacks<Boolean> loadAttachmentAnnotationLoaderHandler = new LoaderManager.LoaderCallbacks<Boolean>() {

        @NonNull
        @Override
        public Loader<Boolean> onCreateLoader(int id, @Nullable Bundle args) {
            // Creating a loader is where loading starts, so the indicator turns on here for both
            // selection paths and the restore path.
            setAttachmentAnnotationLoading(true);
            // Every call passes a bundle built by createLoadAttachmentUserAnnotationLoaderArgs, so
            // args is non-null here.
            String annotationAttachmentId = args.getString("annotation_attachment_id");
            int annotationUserId = args.getInt("annotation_user_id");
            return new LoadAttachmentAnnotation(getActivity(), annotationAttachmentId, annotationUserId,
                    attachmentsDataHelper, attachmentAnnotationsDataHelper, peopleDataHelper, attachmentApi);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Boolean> loader, Boolean success) {
            setAttachmentAnnotationLoading(false);
            if (success) {
                // A successful load records which attachment and user the annotations for the
                // current attachment now come from.
                ServicesUtils.updateAttachmentAnnotationSourceIds(currentAttachmentId, annotationAttachmentId, annotationUserId, getActivity());
            } else {
                UserAlertUtils.showUserAlert(getActivity(), getString(R.string.annotations_load_error_text), null, Gravity.CENTER);
            }
            // Destroying the finished loader stops LoaderManager from delivering the same result
            // again later. Because the loading flag is already false, it is not restarted after
            // recreation.
            LoaderManager.getInstance(PdfOptionsParentFragment.this).destroyLoader(loader.getId());
        }

        // Nothing holds the loader's data, so there is nothing to release.
        @Override
        public void onLoaderReset(@NonNull Loader<Boolean> loader) {
        }
    };

    private void setAttachmentAnnotationLoading(boolean loading) {
        attachmentAnnotationLoading = loading;
        // INVISIBLE rather than GONE keeps the indicator's space in the layout, so hiding it does
        // not shift other views.
        loadingIndicator.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void logContentView() {
        // Records a content view under the fixed "PDF Options" name for analytics.
        EventLogUtils.getInstance().logContentView(PdfOptionsParentFragment.class, "PDF Options", null);
    }

}
