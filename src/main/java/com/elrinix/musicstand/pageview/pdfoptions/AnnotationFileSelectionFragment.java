/*
 * Shows a list of PDF attachments that can be used as the annotation file for the current
 * attachment, and posts an event on the scoped bus when the user picks a different one. Up to four
 * loaders feed it. The plan item loader always runs. When a song id is present, a song or
 * arrangement attachments loader runs, along with loaders that report whether the song and
 * arrangement are refreshing. Each attachments callback rebuilds the shared display list from the
 * latest plan-item list and then the latest song list, so either loader may finish first. A
 * connectivity receiver, registered between onResume and onPause, tells the adapter whether the
 * network is up.
 */
package com.elrinix.musicstand.pageview.pdfoptions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.models.SongAttachmentsSummaryItem;
import com.elrinix.musicstand.pageview.PageViewPopupParent;
import com.elrinix.musicstand.pageview.pdfoptions.events.AnnotationFileSelectedEvent;
import com.elrinix.musicstand.pageview.pdfoptions.loaders.PdfSelectionAttachmentsLoader;
import com.elrinix.musicstand.persistence.MusicStandDataHelperFactory;
import com.elrinix.musicstand.persistence.transposableattachmentoverrides.TransposableAttachmentKeyOverridesDataHelper;
import com.elrinix.musicstand.songs.loaders.SongAllSongArrangementPdfAttachmentsLoader;
import com.elrinix.musicstand.songs.loaders.SongAllSongPdfAttachmentsLoader;
import com.elrinix.musicstand.songs.loaders.SongArrangementRefreshingLoader;
import com.elrinix.musicstand.songs.loaders.SongRefreshingLoader;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.PdfAttachmentSummary;

import java.util.ArrayList;
import java.util.List;

public class AnnotationFileSelectionFragment extends BusAwareFragment {

    /**
     * Ids must be distinct within this fragment's LoaderManager. Each one is paired with exactly
     * one callbacks object below in onViewCreated.
     */
    private static final int LOADER_PLAN_ITEM_ATTACHMENTS = 1;
    private static final int LOADER_SONG_ALL_ARRANGEMENT_ATTACHMENTS = 2;
    private static final int LOADER_SONG_ALL_ATTACHMENTS = 3;
    private static final int LOADER_SONG_REFRESHING_STATUS = 4;
    private static final int LOADER_ARRANGEMENT_REFRESHING_STATUS = 5;

    private int planId;
    private int planItemId;
    private String currentAttachmentId;
    private String selectedAnnotationAttachmentId;
    private int songId;
    private int arrangementId;
    /**
     * The adapter is given this same instance, so every update clears and refills it in place and
     * then calls notifyDataSetChanged rather than replacing it. A row's position in this list is
     * what the click listener reads back from the view tag.
     */
    private final List<PdfAttachmentSummary> pdfAttachmentSummaryItems = new ArrayList<>();
    /**
     * Last result from the plan item loader, including the synthetic header entry. It is kept so a
     * song callback can rebuild the combined list without the plan loader delivering again.
     */
    private final List<Attachment> planItemAttachments = new ArrayList<Attachment>();
    /**
     * Last result from whichever song attachments loader is active. It is kept for the same
     * reason, so a plan callback can append it.
     */
    private final List<SongAttachmentsSummaryItem> songAttachmentsSummaryItems = new ArrayList<SongAttachmentsSummaryItem>();
    /**
     * Each status loader sets its own flag. The swipe indicator stays on while either flag is
     * true, so it clears only after both report false.
     */
    private boolean songRefreshing;
    private boolean arrangementRefreshing;

    /**
     * Helpers are created once per fragment instance and handed to the loaders in their
     * onCreateLoader methods.
     */
    private final SongsDataHelper songsDataHelper = SongsDataHelperFactory.getInstance().createSongsDataHelper();
    private final ArrangementsDataHelper arrangementsDataHelper = SongsDataHelperFactory.getInstance().createArrangementsDataHelper();
    private final KeysDataHelper keysDataHelper = SongsDataHelperFactory.getInstance().createKeysDataHelper();
    private final AttachmentsDataHelper attachmentsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentsDataHelper();
    private final ServiceTypesDataHelper serviceTypesDataHelper = OrganizationDataHelperFactory.getInstance().createServiceTypesDataHelper();
    private final PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper();
    private final PlanItemsDataHelper planItemsDataHelper = PlanDataHelperFactory.getInstance().createPlanItemsDataHelper();
    private final TransposableAttachmentKeyOverridesDataHelper transposableAttachmentKeyOverridesDataHelper = MusicStandDataHelperFactory.getInstance().createTransposableAttachmentKeyOverridesDataHelper();
    private final OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().createOrganizationDataHelper();
    private final ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().createResourcesDataHelper();
    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();

    private final ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().createApiServiceHelper();

    /**
     * Filled in by ButterKnife.bind in onCreateView. It is package-private so the binding class
     * can assign and clear it.
     */
    @BindView(R.id.annotation_file_list)
    RecyclerView annotationFileListRecyclerView;
    // Keeps reference to adapter so can pass network
    // connectivity notification from BroadCastReceiver
    private AnnotationFileSelectionRecyclerAdapter annotationFileListRecyclerAdapter;

    /**
     * Arguments go into a Bundle read back in onCreate. A songId or arrangementId of zero or less
     * turns off song or arrangement loading and refreshing, as checked in onViewCreated and
     * refreshSong.
     */
    public static AnnotationFileSelectionFragment newInstance(int planId, int planItemId, String currentAttachmentId, String currentAnnotationAttachmentId, int currentAnnotationUserId, int songId, int arrangementId) {
        AnnotationFileSelectionFragment f = new AnnotationFileSelectionFragment();
        Bundle args = new Bundle();
        args.putInt("plan_id", planId);
        args.putInt("plan_item_id", planItemId);
        args.putString("current_attachment_id", currentAttachmentId);
        args.putString("current_annotation_attachment_id", currentAnnotationAttachmentId);
        args.putInt("current_annotation_user_id", currentAnnotationUserId);
        args.putInt("song_id", songId);
        args.putInt("arrangement_id", arrangementId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if no Bundle was set, so instances must come from newInstance.
        // getInt yields 0 for an absent key, which the class treats as no plan, song or
        // arrangement.
        planId = requireArguments().getInt("plan_id");
        planItemId = requireArguments().getInt("plan_item_id");
        currentAttachmentId = requireArguments().getString("current_attachment_id");
        // Starts as the annotation in use when the fragment opened. A value saved in
        // onSaveInstanceState replaces it in onViewCreated.
        selectedAnnotationAttachmentId = requireArguments().getString("current_annotation_attachment_id");
        songId = requireArguments().getInt("song_id");
        arrangementId = requireArguments().getInt("arrangement_id");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.annotation_file_selection_fragment, container, false);
        ButterKnife.bind(this, rootView);
        // The swipe-to-refresh wrapper is used only when there is a song to refresh. Otherwise the
        // bare list is returned, and onViewCreated installs no refresh listener to match.
        return songId > 0 ? wrapContentInSwipeRefreshLayout(rootView, false, R.id.annotation_file_list) : rootView;
    }

    private final View.OnClickListener annotationFileOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The cast unboxes the tag, so it must be an Integer index into
            // pdfAttachmentSummaryItems. The header row occupies a position too, so indices count
            // it.
            PdfAttachmentSummary selectedItem = pdfAttachmentSummaryItems.get((int) v.getTag());
            // Tapping the file that is already selected does nothing and posts no event.
            // TextUtils.equals treats two nulls as equal.
            if (!TextUtils.equals(selectedAnnotationAttachmentId, selectedItem.getAttachment().getId())) {
                updateSelectedAnnotationAttachmentId(selectedItem.getAttachment().getId());
                sendFileSelectedEvent(selectedItem.getAttachment());
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registration in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so these two calls must stay in matching lifecycle
        // methods.
        unregisterReceivers();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceivers();
        // The title is set on every resume, and only when the parent fragment implements
        // PageViewPopupParent.
        Fragment f = getParentFragment();
        if (f instanceof PageViewPopupParent) {
            ((PageViewPopupParent) f).setTitle(getString(R.string.pdf_options_file_annotation_selection_title));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the user's latest choice across recreation, since the argument still holds the id
        // from when the fragment opened.
        outState.putString("saved_selected_annotation_attachment_id", selectedAnnotationAttachmentId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (songId > 0) {
            // The organization id and activity are read when the swipe happens, not when the
            // listener is set.
            setOnRefreshListener(() -> refreshSong(apiServiceHelper, organizationDataHelper.getCurrentOrganizationId(getActivity()), songId, arrangementId, getActivity()));
        }
        // This is restored before the adapter is constructed so the adapter starts with the
        // restored selection.
        if (savedInstanceState != null) {
            selectedAnnotationAttachmentId = savedInstanceState.getString("saved_selected_annotation_attachment_id");
        }
        annotationFileListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        annotationFileListRecyclerAdapter = new AnnotationFileSelectionRecyclerAdapter(pdfAttachmentSummaryItems, selectedAnnotationAttachmentId, annotationFileOnClickListener, getActivity());
        annotationFileListRecyclerView.setAdapter(annotationFileListRecyclerAdapter);

        // initLoader reuses an existing loader with the same id after a configuration change and
        // redelivers its last result instead of starting over. For example, songId 12 with
        // arrangementId 0 starts loaders 1, 3 and 4, while songId 12 with arrangementId 7 starts
        // loaders 1, 2, 5 and 4.
        LoaderManager.getInstance(this).initLoader(LOADER_PLAN_ITEM_ATTACHMENTS, null, planItemAttachmentsLoaderHandler);
        if (songId > 0) {
            if (arrangementId > 0) {
                LoaderManager.getInstance(this).initLoader(LOADER_SONG_ALL_ARRANGEMENT_ATTACHMENTS, null, songAllArrangementAttachmentsLoaderHandler);
                LoaderManager.getInstance(this).initLoader(LOADER_ARRANGEMENT_REFRESHING_STATUS, null, arrangementRefreshingStatusLoaderHandler);
            } else {
                LoaderManager.getInstance(this).initLoader(LOADER_SONG_ALL_ATTACHMENTS, null, songAllAttachmentsLoaderHandler);
            }
            LoaderManager.getInstance(this).initLoader(LOADER_SONG_REFRESHING_STATUS, null, songRefreshingStatusLoaderHandler);
        }

    }

    /**
     * Changes only the fragment's copy. The adapter received the id in its constructor.
     */
    private void updateSelectedAnnotationAttachmentId(String newAnnotationAttachmentId) {
        selectedAnnotationAttachmentId = newAnnotationAttachmentId;
    }

    private void sendFileSelectedEvent(Attachment selectedAttachment) {
        // Carries the attachment being viewed, the chosen annotation attachment and the current
        // person id for subscribers of the scoped bus.
        AnnotationFileSelectedEvent annotationFileSelectedEvent = new AnnotationFileSelectedEvent(
                currentAttachmentId,
                selectedAttachment.getId(),
                peopleDataHelper.getCurrentPersonId(getActivity()));
        getScopedBus().post(annotationFileSelectedEvent);
    }

    /**
     * Refresh the song (by requesting updated data from the server).
     */
    public void refreshSong(ApiServiceHelper apiServiceHelper, int organizationId, int songId, int arrangementId, Context context) {
        // Without an arrangement, a single getSong call is made with every flag true. With an
        // arrangement, getSong is called with only its last flag true, followed by getArrangement.
        // When songId is zero or less, no request is sent.
        if (songId > 0 && arrangementId <= 0) {
            apiServiceHelper.getSong(context, songId, organizationId, true, true,
                    true, true, true);
        } else if (songId > 0 && arrangementId > 0) {
            apiServiceHelper.getSong(context, songId, organizationId, false, false,
                    false, false, true);
            apiServiceHelper.getArrangement(context, songId, arrangementId, true, true, true);
        }
    }

    private final LoaderManager.LoaderCallbacks<List<Attachment>> planItemAttachmentsLoaderHandler = new LoaderManager.LoaderCallbacks<List<Attachment>>() {

        @Override
        public Loader<List<Attachment>> onCreateLoader(int id, Bundle bundle) {
            return new PdfSelectionAttachmentsLoader(getActivity(), planId, planItemId, serviceTypesDataHelper, plansDataHelper, planItemsDataHelper, attachmentsDataHelper, transposableAttachmentKeyOverridesDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<List<Attachment>> loader, List<Attachment> attachments) {
            // Both lists are cleared first so that repeated deliveries, such as after a data
            // change, do not duplicate rows.
            pdfAttachmentSummaryItems.clear();
            planItemAttachments.clear();
            if (attachments != null) {
                // The header is a placeholder Attachment with type "header" that is added only
                // when at least one attachment exists. A null or empty result leaves the plan
                // section with no rows at all.
                if (attachments.size() > 0) {
                    Attachment header = new Attachment();
                    header.setType("header");
                    header.setFilename("Item PDFs.pdf");
                    planItemAttachments.add(header);
                }
                planItemAttachments.addAll(attachments);
            }
            // Plan rows always come before song rows. For example, two plan PDFs and three song
            // items give six rows: header, two plan, then three song.
            pdfAttachmentSummaryItems.addAll(planItemAttachments);
            pdfAttachmentSummaryItems.addAll(songAttachmentsSummaryItems);
            annotationFileListRecyclerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<List<Attachment>> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<List<SongAttachmentsSummaryItem>> songAllArrangementAttachmentsLoaderHandler = new LoaderManager.LoaderCallbacks<List<SongAttachmentsSummaryItem>>() {

        @Override
        public Loader<List<SongAttachmentsSummaryItem>> onCreateLoader(int id, Bundle bundle) {
            return new SongAllSongArrangementPdfAttachmentsLoader(getActivity(), songId, arrangementId, true, songsDataHelper, attachmentsDataHelper, arrangementsDataHelper, keysDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<List<SongAttachmentsSummaryItem>> loader, List<SongAttachmentsSummaryItem> songAttachmentsSummaryItems) {
            // Same rebuild as the plan callback. The parameter shadows the field, so the field is
            // reached through the outer-class reference, and a null result empties the song
            // section.
            pdfAttachmentSummaryItems.clear();
            AnnotationFileSelectionFragment.this.songAttachmentsSummaryItems.clear();
            if (songAttachmentsSummaryItems != null) {
                AnnotationFileSelectionFragment.this.songAttachmentsSummaryItems.addAll(songAttachmentsSummaryItems);
            }
            pdfAttachmentSummaryItems.addAll(planItemAttachments);
            pdfAttachmentSummaryItems.addAll(AnnotationFileSelectionFragment.this.songAttachmentsSummaryItems);
            annotationFileListRecyclerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<List<SongAttachmentsSummaryItem>> loader) {
        }
    };

    /**
     * Same rebuild as the arrangement handler, used when no arrangement id was given.
     */
    private final LoaderManager.LoaderCallbacks<List<SongAttachmentsSummaryItem>> songAllAttachmentsLoaderHandler = new LoaderManager.LoaderCallbacks<List<SongAttachmentsSummaryItem>>() {

        @Override
        public Loader<List<SongAttachmentsSummaryItem>> onCreateLoader(int id, Bundle bundle) {
            return new SongAllSongPdfAttachmentsLoader(getActivity(), songId, songsDataHelper, attachmentsDataHelper, arrangementsDataHelper, keysDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<List<SongAttachmentsSummaryItem>> loader, List<SongAttachmentsSummaryItem> songAttachmentsSummaryItems) {
            pdfAttachmentSummaryItems.clear();
            AnnotationFileSelectionFragment.this.songAttachmentsSummaryItems.clear();
            if (songAttachmentsSummaryItems != null) {
                AnnotationFileSelectionFragment.this.songAttachmentsSummaryItems.addAll(songAttachmentsSummaryItems);
            }
            pdfAttachmentSummaryItems.addAll(planItemAttachments);
            pdfAttachmentSummaryItems.addAll(AnnotationFileSelectionFragment.this.songAttachmentsSummaryItems);
            annotationFileListRecyclerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<List<SongAttachmentsSummaryItem>> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<Boolean> songRefreshingStatusLoaderHandler = new LoaderManager.LoaderCallbacks<Boolean>() {

        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle bundle) {
            return new SongRefreshingLoader(getActivity(), songId, resourcesDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean refreshing) {
            // The Boolean is unboxed into the field and combined with the arrangement flag.
            // Without an arrangement, that flag stays false and this loader alone drives the
            // indicator.
            songRefreshing = refreshing;
            setRefreshing(songRefreshing || arrangementRefreshing);
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<Boolean> arrangementRefreshingStatusLoaderHandler = new LoaderManager.LoaderCallbacks<Boolean>() {

        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle bundle) {
            return new SongArrangementRefreshingLoader(getActivity(), arrangementId, resourcesDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean refreshing) {
            // Mirrors the song status callback, so neither loader can hide the indicator while the
            // other is still refreshing.
            arrangementRefreshing = refreshing;
            setRefreshing(songRefreshing || arrangementRefreshing);
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {
        }
    };

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        requireActivity().registerReceiver(mConnReceiver, filter);
    }

    private void unregisterReceivers() {
        // requireActivity throws if the fragment is detached. onPause runs while it is still
        // attached.
        requireActivity().unregisterReceiver(mConnReceiver);
    }

    private final BroadcastReceiver mConnReceiver =
            new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // A broadcast can arrive while the fragment is detaching. requireActivity
                    // would throw then, so it returns early.
                    if (!isAdded() || isRemoving()) {
                        return;
                    }
                    // The current network state is queried through ApiUtils rather than read from
                    // the intent's extras.
                    boolean networkAvailable = ApiUtils.getInstance().isNetworkAvailable(requireActivity());
                    annotationFileListRecyclerAdapter.setHasNetworkConnectivity(networkAvailable);
                }
            };
}
