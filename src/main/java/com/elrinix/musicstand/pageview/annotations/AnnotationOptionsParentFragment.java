/*
 * Hosts a popup for choosing which annotation source the page view shows. It starts with a summary
 * child fragment and swaps in user or file selection screens on a child back stack when scoped bus
 * events ask for them. Selection events pop that stack, and when the choice differs from what the
 * arguments record, the fragment either posts a source selection event on the app-wide bus at once
 * (user change) or first runs loader 1 (file change), whose callback records the new ids and posts
 * the event. The arguments bundle serves as mutable state for the current annotation attachment
 * and user. Two flags, saved across recreation, track the one-time song refresh and a running
 * load.
 */
package com.elrinix.musicstand.pageview.annotations;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.pageview.PageViewPopupParent;
import com.elrinix.musicstand.pageview.annotations.events.AttachmentAnnotationSourceSelectionEvent;
import com.elrinix.musicstand.pageview.annotations.events.CloseAnnotationOptionsEvent;
import com.elrinix.musicstand.pageview.pdfoptions.AnnotationFileSelectionFragment;
import com.elrinix.musicstand.pageview.pdfoptions.AnnotationUserSelectionFragment;
import com.elrinix.musicstand.pageview.pdfoptions.PdfOptionsSummaryFragment;
import com.elrinix.musicstand.pageview.pdfoptions.events.AnnotationFileSelectedEvent;
import com.elrinix.musicstand.pageview.pdfoptions.events.AnnotationUserSelectedEvent;
import com.elrinix.musicstand.pageview.pdfoptions.events.SelectAnnotationFileEvent;
import com.elrinix.musicstand.pageview.pdfoptions.events.SelectAnnotationUserEvent;
import com.elrinix.musicstand.pageview.pdfoptions.loaders.OnlineAttachmentAnnotationLoader;
import com.elrinix.musicstand.views.ViewUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentAnnotationsDataHelper;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;

import com.squareup.otto.Subscribe;

public class AnnotationOptionsParentFragment extends BusAwareFragment implements PageViewPopupParent, FragmentManager.OnBackStackChangedListener {

    @BindView(R.id.annotation_options_toolbar)
    Toolbar toolbar;
    @BindView(R.id.loading_indicator)
    View loadingIndicator;

    /**
     * Set the first time the file selection screen triggers a song refresh, so later openings skip
     * the network refresh. It survives recreation through onSaveInstanceState.
     */
    private boolean songRefreshed;
    /**
     * True while loader 1 is running. Only setLoading writes it, together with the indicator's
     * visibility. It is saved so a recreated fragment can show the indicator again and reattach to
     * the loader.
     */
    private boolean attachmentAnnotationLoading = false;

    /**
     * These helpers and APIs are taken from their factories when the fragment is constructed and
     * are only handed on, either to the loader or to refreshSong.
     */
    private final ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().createApiServiceHelper();
    private final OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().createOrganizationDataHelper();
    private final AttachmentsDataHelper attachmentsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentsDataHelper();
    private final AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentAnnotationsDataHelper();
    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();
    private final AttachmentApi attachmentApi = ApiFactory.getInstance().createAttachmentApi();

    /**
     * Callbacks for loader id 1, which fetches one attachment annotation for a chosen file and
     * user.
     */
    private final LoaderManager.LoaderCallbacks<AttachmentAnnotation> attachmentAnnotationLoaderHandler =
             new LoaderManager.LoaderCallbacks<AttachmentAnnotation>() {

                @Override
                public Loader<AttachmentAnnotation> onCreateLoader(int id, Bundle bundle) {
                    // The bundle comes from restartLoader in onAnnotationFileSelected. The restore
                    // path calls initLoader with a null bundle only when loader 1 already exists,
                    // so LoaderManager reuses that loader instead of calling this method.
                    String basePath = bundle.getString("annotation_attachment_id");
                    int userId = bundle.getInt("annotation_user_id");
                    return new OnlineAttachmentAnnotationLoader(
                            getActivity(),
                            basePath,
                            userId,
                            attachmentsDataHelper,
                            attachmentAnnotationsDataHelper,
                            peopleDataHelper,
                            attachmentApi
                    );
                }

                @Override
                public void onLoadFinished(Loader<AttachmentAnnotation> loader, AttachmentAnnotation attachmentAnnotation) {
                    // The indicator and flag are cleared before either outcome, so a failed load
                    // also ends the loading state.
                    AnnotationOptionsParentFragment.this.setLoading(false);
                    if (attachmentAnnotation != null) {
                        // The arguments change only after a successful load. A failed load
                        // therefore leaves the previous file recorded, and picking the same file
                        // again retries instead of being treated as unchanged.
                        AnnotationOptionsParentFragment.this.requireArguments().putString("current_annotation_attachment_id", attachmentAnnotation.getAttachmentId());
                        AnnotationOptionsParentFragment.this.requireArguments().putInt("current_annotation_user_id", attachmentAnnotation.getUserId());
                        BusProvider.getInstance().post(
                                new AttachmentAnnotationSourceSelectionEvent(
                                        attachmentAnnotation.getAttachmentId(),
                                        attachmentAnnotation.getUserId(),
                                        attachmentAnnotation.getUpdatedAt()
                                )
                        );

                    } else {
                        // A null result only shows the load error alert. No source selection event
                        // is posted and the page keeps its old annotations.
                        UserAlertUtils.showUserAlert(
                                AnnotationOptionsParentFragment.this.getActivity(),
                                AnnotationOptionsParentFragment.this.getString(R.string.annotations_load_error_text)
                                , null, Gravity.CENTER);
                    }
                    // Destroying loader 1 once its result is handled keeps the same result from
                    // being delivered again. After this, getLoader(1) returns null, which the
                    // restore check in onViewCreated relies on.
                    AnnotationOptionsParentFragment.this.getLoaderManager().destroyLoader(loader.getId());
                }

                @Override
                public void onLoaderReset(Loader<AttachmentAnnotation> loader) {
                    // no-op
                }
    };

    /**
     * Every input goes into the arguments bundle. The two current annotation keys are later
     * overwritten as the user picks other sources, so these arguments double as the fragment's
     * current selection.
     */
    public static AnnotationOptionsParentFragment newInstance(
            int planId,
            int planItemId,
            String currentAttachmentId,
            int songId,
            int arrangementId,
            int currentUserId,
            String currentAnnotationAttachmentId,
            int currentAnnotationUserId,
            int currentPage) {
        AnnotationOptionsParentFragment fragment = new AnnotationOptionsParentFragment();
        Bundle args = new Bundle();
        args.putInt("plan_id", planId);
        args.putInt("plan_item_id", planItemId);
        args.putString("attachment_id", currentAttachmentId);
        args.putInt("song_id", songId);
        args.putInt("arrangement_id", arrangementId);
        args.putInt("current_user_id", currentUserId);
        args.putString("current_annotation_attachment_id", currentAnnotationAttachmentId);
        args.putInt("current_annotation_user_id", currentAnnotationUserId);
        args.putInt("page", currentPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back stack changes drive the toolbar icon, and the scoped bus delivers the select and
        // selected events handled by the @Subscribe methods below.
        getChildFragmentManager().addOnBackStackChangedListener(this);
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.annotation_options_parent, container, false);
        // Fills toolbar and loadingIndicator through the generated binding. setupToolBar,
        // onBackStackChanged and setLoading all assume these are set.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the two flags are saved. The current selection already lives in the arguments
        // bundle, which the framework keeps on its own.
        outState.putBoolean("saved_song_refreshed", songRefreshed);
        outState.putBoolean("saved_attachment_annotation_loading", attachmentAnnotationLoading);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The summary fragment is added only on first creation. After recreation the child
        // fragment manager restores its own fragments and back stack, and adding another would
        // stack a second summary.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.annotation_options_fragment_container,
                    PdfOptionsSummaryFragment.newInstance(
                            requireArguments().getInt("plan_item_id"),
                            requireArguments().getString("attachment_id"),
                            requireArguments().getInt("song_id"),
                            requireArguments().getInt("arrangement_id"),
                            true));
            ft.commit();
        }

        // On restore the child back stack is already rebuilt, so the icon chosen here matches its
        // depth. On first creation the depth is 0, which gives the close icon.
        setupToolBar();

        if (savedInstanceState != null) {
            songRefreshed = savedInstanceState.getBoolean("saved_song_refreshed");
            attachmentAnnotationLoading = savedInstanceState.getBoolean("saved_attachment_annotation_loading");
            // A load was still running when state was saved. The indicator is shown again and the
            // fragment reattaches to loader id 1 so the result still arrives. If no loader
            // survived, the indicator is cleared instead.
            if (attachmentAnnotationLoading && LoaderManager.getInstance(this).getLoader(1) == null) {
                setLoading(false);
            } else if (attachmentAnnotationLoading) {
                setLoading(attachmentAnnotationLoading);
                LoaderManager.getInstance(this).initLoader(
                        1,
                        null,
                        attachmentAnnotationLoaderHandler);
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        // A depth above zero means a selection screen sits over the summary. For example, opening
        // user selection gives depth 1 and the back icon, and popping it gives 0 and the close
        // icon.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            toolbar.setNavigationIcon(R.drawable.ic_back_navigation);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_close_navigation);
        }
    }

    void setupToolBar() {
        // The click handler uses the same depth test as the icon, so the icon always describes
        // what a tap will do.
        toolbar.setNavigationOnClickListener( (v) -> handleNavigationClick());
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            toolbar.setNavigationIcon(R.drawable.ic_back_navigation);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_close_navigation);
        }
        toolbar.setTitleTextColor(ViewUtils.getColorFromAttribute(requireActivity(), R.attr.pdfOptionsToolbarTextColor));
    }

    /**
     * While a selection screen is open, a tap pops one level back to the summary. At the summary,
     * it asks the host on the scoped bus to close the popup.
     */
    private void handleNavigationClick() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
        } else {
            getScopedBus().post(new CloseAnnotationOptionsEvent());
        }
    }

    @Override
    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    @Subscribe
    public void onAnnotationUserSelected(AnnotationUserSelectedEvent event) {
        // Popping first returns to the summary whether or not the user actually changed.
        getChildFragmentManager().popBackStack();
        // Picking the user already recorded posts nothing. For example, with 7 stored and 7 in the
        // event, only the pop happens. A new user is recorded immediately, with no load, and
        // announced on the app-wide bus rather than the scoped one.
        if (event.annotationUserId != requireArguments().getInt("current_annotation_user_id")) {
            requireArguments().putInt("current_annotation_user_id", event.annotationUserId);
            BusProvider.getInstance().post(new AttachmentAnnotationSourceSelectionEvent(
                    event.annotationAttachmentId,
                    event.annotationUserId,
                    event.annotationUpdatedAt));
        }
    }

    @Subscribe
    public void onSelectAnnotationUser(SelectAnnotationUserEvent event) {
        // The user list slides in and is pushed on the back stack, so both the navigation button
        // and the selection event's pop return to the summary.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.slide_in_left,
                R.anim.slide_out_left,
                R.anim.slide_in_right,
                R.anim.slide_out_right);
        ft.replace(R.id.annotation_options_fragment_container,
                AnnotationUserSelectionFragment.newInstance(
                        event.currentAttachmentId,
                        event.annotationAttachmentId,
                        event.currentAnnotationUserId));
        ft.addToBackStack(null);
        ft.commit();
    }


    @Subscribe
    public void onAnnotationFileSelected(AnnotationFileSelectedEvent event) {
        getChildFragmentManager().popBackStack();
        // TextUtils.equals treats two nulls as equal. With no file recorded and a null id in the
        // event, nothing loads.
        if (!TextUtils.equals(requireArguments().getString("current_annotation_attachment_id"), event.annotationAttachmentId)) {
            Bundle args = new Bundle();
            args.putString("annotation_attachment_id", event.annotationAttachmentId);
            // The new file is paired with the user the event carries, not the stored one. The
            // loader decides which user's annotation it returns, and onLoadFinished stores that
            // user.
            args.putInt("annotation_user_id", event.currentAnnotationUserId);
            // The indicator is shown before restarting, so it covers the whole load. restartLoader
            // replaces any load already running under id 1.
            setLoading(true);
            // the loader fires the source selection event when it finishes
            LoaderManager.getInstance(this).restartLoader(
                    1,
                    args,
                    attachmentAnnotationLoaderHandler);
            // will wait until load to update the args
        }
    }

    @Subscribe
    public void onSelectAnnotationFile(SelectAnnotationFileEvent event) {
        // The screen is built first because the song refresh below is started through this
        // instance.
        AnnotationFileSelectionFragment fileSelectionFragment =
                AnnotationFileSelectionFragment.newInstance(requireArguments().getInt("plan_id"),
                        requireArguments().getInt("plan_item_id"),
                        event.currentAttachmentId,
                        event.currentAnnotationAttachmentId,
                        event.currentAnnotationUserId,
                        requireArguments().getInt("song_id"),
                        requireArguments().getInt("arrangement_id"));

        int songId = requireArguments().getInt("song_id");
        int arrangementId = requireArguments().getInt("arrangement_id");

        // the song is refreshed only once for this fragment
        if (songId > 0 && !songRefreshed) {
            songRefreshed = true;
            fileSelectionFragment.refreshSong(apiServiceHelper, organizationDataHelper.getCurrentOrganizationId(getActivity()), songId, arrangementId, getActivity());
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.slide_in_left,
                R.anim.slide_out_left,
                R.anim.slide_in_right,
                R.anim.slide_out_right);
        ft.replace(R.id.annotation_options_fragment_container, fileSelectionFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Keeps the flag and the indicator in step. INVISIBLE rather than GONE keeps the indicator's
     * space in the layout.
     */
    private void setLoading(boolean loading) {
        this.attachmentAnnotationLoading = loading;
        loadingIndicator.setVisibility(attachmentAnnotationLoading ? View.VISIBLE : View.INVISIBLE);
    }
}
