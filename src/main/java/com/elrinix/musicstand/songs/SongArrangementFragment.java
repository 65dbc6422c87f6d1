/*
 * Shows the PDF attachments of one song arrangement in a list, opens an attachment on tap and
 * starts a drag on long press when the current plan's permissions allow it. Three loaders started
 * in onViewCreated feed the screen: the attachments loader refills the list the adapter reads, the
 * resource-status loader drives the refresh spinner, and the current-plan loader supplies the
 * permissions that gate dragging. A connectivity receiver, registered in onResume and unregistered
 * in onPause, passes network availability to the adapter and turns swipe-to-refresh on or off. The
 * server fetch in refresh runs once on first view creation, with refreshDone saved so a recreated
 * fragment does not fetch again; after that only the swipe gesture calls it.
 */
package com.elrinix.musicstand.songs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.models.SongAttachmentsSummaryItem;
import com.elrinix.musicstand.persistence.MusicStandDataHelperFactory;
import com.elrinix.musicstand.persistence.currentvalues.CurrentValuesDataHelper;
import com.elrinix.musicstand.persistence.currentvalues.loaders.CurrentPlanLoader;
import com.elrinix.musicstand.songs.events.SongsBackPressedEvent;
import com.elrinix.musicstand.songs.loaders.SongAllSongArrangementPdfAttachmentsLoader;
import com.elrinix.musicstand.views.MusicStandDragShadowBuilder;
import com.elrinix.musicstand.views.ViewUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class SongArrangementFragment extends BusAwareFragment {
    /**
     * The adapter is built with this same list object, so it is refilled in place and never
     * replaced; the click listeners also index into it by the row's tag.
     */
    private final List<SongAttachmentsSummaryItem> arrangementAttachmentsSummaryItems = new ArrayList<>();
    private SongAttachmentsRecyclerAdapter songAttachmentsRecyclerAdapter;

    private int songId;
    private int arrangementId;
    private String arrangementName;

    private String planPermissions;

    /**
     * True while the resource-status loader reports any pending status for this arrangement; it is
     * the only input to the refresh spinner.
     */
    private boolean songResourceLoading;

    /**
     * Guards the one-time initial fetch and survives recreation through onSaveInstanceState.
     */
    private boolean refreshDone;

    @BindView(R.id.song_back_button)
    View songBackButton;
    @BindView(R.id.arrangement_name)
    TextView title;
    @BindView(R.id.arrangement_attachments_list)
    RecyclerView arrangementAttachmentsList;
    @BindView(android.R.id.empty)
    View emptyView;
    @BindView(R.id.edit_lyrics_and_chords_section)
    View editLyricsAndChordsSection;
    @BindView(R.id.edit_lyrics_and_chords_button)
    View editLyricsAndChordsButton;

    private final SongsDataHelper songsDataHelper = SongsDataHelperFactory.getInstance().createSongsDataHelper();
    private final ArrangementsDataHelper arrangementsDataHelper = SongsDataHelperFactory.getInstance().createArrangementsDataHelper();
    private final KeysDataHelper keysDataHelper = SongsDataHelperFactory.getInstance().createKeysDataHelper();
    private final AttachmentsDataHelper attachmentsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentsDataHelper();
    private final ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().createResourcesDataHelper();
    private final CurrentValuesDataHelper currentValuesDataHelper = MusicStandDataHelperFactory.getInstance().createCurrentValuesDataHelper();
    private final PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper();
    private final ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().createApiServiceHelper();
    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();

    /**
     * Only registered between onResume and onPause, so the adapter created in onCreateView already
     * exists when a broadcast arrives.
     */
    private final BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can land while the fragment is detaching; requireActivity would throw if
            // it were no longer attached.
            if (isAdded() && !isRemoving()) {
                boolean hasNetwork = ApiUtils.getInstance().isNetworkAvailable(requireActivity());
                songAttachmentsRecyclerAdapter.setHasNetworkConnectivity(hasNetwork);
                setSwipeRefreshEnabled(hasNetwork);
            }
        }
    };

    /**
     * The two final listener fields are assigned here because they read instance state (the item
     * list and data helpers) when invoked.
     */
    public SongArrangementFragment() {
        arrangementAttachmentOnClickListener = view -> {
            // The row's tag is read as an index into arrangementAttachmentsSummaryItems, so it
            // must match the list as last loaded.
            int adapterPosition = (int)view.getTag();
            SongAttachmentsSummaryItem songAttachmentsSummaryItem = arrangementAttachmentsSummaryItems.get(adapterPosition);
            // The item's arrangement is recorded as the current one before the attachment is
            // opened.
            currentValuesDataHelper.saveCurrentArrangementId(
                    songAttachmentsSummaryItem.getArrangementId(), getActivity());

            SongsUtils.showSelectedAttachment(
                    songAttachmentsSummaryItem.getAttachment(), songAttachmentsSummaryItem.getSongId(), songAttachmentsSummaryItem.getArrangementId(),
                    getActivity());
        };

        // Builds a bundle with the song, arrangement, length, key and attachment ids plus a
        // drag_origin of ARRANGEMENT, and hands it to ViewUtils.startDragAndDrop together with a
        // shadow drawn from the row's info container.
        arrangementAttachmentOnLongClickListener = view -> {

            int adapterPosition = (int)view.getTag();
            SongAttachmentsSummaryItem songAttachmentsSummaryItem = arrangementAttachmentsSummaryItems.get(adapterPosition);

            Bundle bundle = new Bundle();
            bundle.putString("drag_origin", "ARRANGEMENT");
            bundle.putString("title", songAttachmentsSummaryItem.getSongTitle());
            bundle.putInt("song-id", songAttachmentsSummaryItem.getSongId());
            bundle.putInt("arrangement_id", songAttachmentsSummaryItem.getArrangementId());
            bundle.putInt("length", songAttachmentsSummaryItem.getLength());
            bundle.putInt("key_id", songAttachmentsSummaryItem.getKeyId());
            bundle.putString("music_stand_attachment_id", songAttachmentsSummaryItem.getAttachment().getId());

            // Clears the pressed state so the row is not left highlighted once the drag takes over
            // the gesture.
            view.setPressed(false);
            View targetView = view.findViewById(R.id.song_attachments_info_container);
            ViewUtils.startDragAndDrop(view, null,
                    new MusicStandDragShadowBuilder(targetView, targetView.getWidth(), targetView.getHeight()) {
                        @Override
                        public void onDrawBackground(Canvas canvas) {
                            // Fills the shadow canvas with the neutral drawer color as its
                            // background.
                            int backgroundColor = ContextCompat.getColor(requireActivity(),
                                    R.color.navigation_drawer_background_color_neutral);
                            canvas.drawColor(backgroundColor);
                        }
                    }, bundle,
                    0);
            // Returning true consumes the long press so a normal click does not also fire.
            return true;
        };
    }

    /**
     * Drag needs plan permissions at level 6 or above per PermissionHelper; with no current plan
     * the permissions are null and dragging is off.
     */
    private boolean dragAllowed() {
        return planPermissions != null
                && PermissionHelper.permissionIsAtLeastLevel(
                planPermissions, 6);
    }

    /**
     * The argument keys must match the ones read back in onCreate; passing values as arguments
     * lets the system recreate the fragment with them.
     */
    public static SongArrangementFragment newInstance(int songId, int arrangementId, String arrangementName) {
        SongArrangementFragment songArrangementFragment = new SongArrangementFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("song_id", songId);
        bundle.putInt("arrangement_id", arrangementId);
        bundle.putString("arrangement_name", arrangementName);
        songArrangementFragment.setArguments(bundle);
        return songArrangementFragment;
    }

    /**
     * Used both for the initial fetch in onViewCreated and as the swipe-to-refresh action.
     */
    private void refresh() {
        apiServiceHelper.getArrangement(getActivity(), songId, arrangementId, true, true, true);
    }

    private void registerReceivers() {
        requireActivity().registerReceiver(mConnReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Pushes the current permission check into the adapter; called each time updatePermissions
     * runs.
     */
    private void setDragListeners() {
        songAttachmentsRecyclerAdapter.setDragAllowed(dragAllowed());
    }

    private void setSongResourceLoading(boolean songResourceLoading) {
        this.songResourceLoading = songResourceLoading;
        updateLoadingStatus();
    }

    private final View.OnClickListener arrangementAttachmentOnClickListener;

    private final View.OnLongClickListener arrangementAttachmentOnLongClickListener;

    private final LoaderManager.LoaderCallbacks<List<ResourceStatus>> songResourceStatusLoaderHandler
            = new LoaderManager.LoaderCallbacks<List<ResourceStatus>>() {
        @Override
        public Loader<List<ResourceStatus>> onCreateLoader(int id, Bundle args) {
            return resourcesDataHelper.createResourceStatusDataLoader("arrangement", arrangementId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<ResourceStatus>> loader, List<ResourceStatus> resourceStatuses) {
            // Any non-empty status list counts as loading, e.g. two statuses give true and show
            // the spinner, while null or an empty list give false and hide it.
            boolean songResourceLoading = resourceStatuses != null && resourceStatuses.size() > 0;
            setSongResourceLoading(songResourceLoading);
        }

        @Override
        public void onLoaderReset(Loader<List<ResourceStatus>> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<List<SongAttachmentsSummaryItem>> songArrangementAttachmentsLoaderHandler
            = new LoaderManager.LoaderCallbacks<List<SongAttachmentsSummaryItem>>() {
        @Override
        public Loader<List<SongAttachmentsSummaryItem>> onCreateLoader(int id, Bundle args) {
            // Loads the PDF attachment summaries for this song and arrangement, with the data
            // helpers passed in for the loader to query.
            return new SongAllSongArrangementPdfAttachmentsLoader(getActivity(),
                    songId, arrangementId, false,
                    songsDataHelper, attachmentsDataHelper, arrangementsDataHelper, keysDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<List<SongAttachmentsSummaryItem>> loader, List<SongAttachmentsSummaryItem> newData) {
            // Clearing before adding makes the list mirror only the latest result; a null result
            // leaves it empty and shows the empty view.
            arrangementAttachmentsSummaryItems.clear();
            if (newData != null) {
                arrangementAttachmentsSummaryItems.addAll(newData);
            }

            if (arrangementAttachmentsSummaryItems.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

            songAttachmentsRecyclerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<List<SongAttachmentsSummaryItem>> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<Plan> currentPlanDataLoaderHandler =
            new LoaderManager.LoaderCallbacks<Plan>() {
                @Override
                public Loader<Plan> onCreateLoader(int id, Bundle args) {
                    return new CurrentPlanLoader(getActivity(), currentValuesDataHelper, plansDataHelper);
                }

                @Override
                public void onLoadFinished(Loader<Plan> loader, Plan plan) {
                    // A missing current plan clears the permissions, which switches dragging off.
                    if (plan != null) {
                        updatePermissions(plan.getPermissions());
                    } else {
                        updatePermissions(null);
                    }
                }

                @Override
                public void onLoaderReset(Loader<Plan> loader) {
                    //Not implemented
                }
            };

    private void unregisterReceivers() {
        requireActivity().unregisterReceiver(mConnReceiver);
    }

    /**
     * Spinner state depends only on songResourceLoading, not on whether the initial fetch has
     * finished.
     */
    private void updateLoadingStatus() {
        setRefreshing(songResourceLoading);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when no arguments were set, so the fragment must be made through
        // newInstance.
        songId = requireArguments().getInt("song_id");
        arrangementId = requireArguments().getInt("arrangement_id");
        arrangementName = requireArguments().getString("arrangement_name");

        // refreshDone is restored only on recreation; a fresh instance starts with false and
        // fetches once.
        if (savedInstanceState != null) {
            refreshDone = savedInstanceState.getBoolean("saved_refresh_done");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.song_arrangement_fragment, container, false);
        ButterKnife.bind(this, root);
        // These are the person's maximum permissions, separate from the plan permissions that gate
        // dragging.
        String maxPermissions = peopleDataHelper.getCurrentPersonMaxPermissions(getActivity());

        songBackButton.setOnClickListener(view -> getScopedBus().post(new SongsBackPressedEvent()));

        editLyricsAndChordsButton.setOnClickListener(view -> SongsUtils.initiateEditLyricsAndChords(songId, arrangementId, getActivity()));

        // The edit section is only ever made visible here; below level 6 it keeps whatever
        // visibility the layout inflates it with.
        boolean showEditLyricsAndChords = PermissionHelper.permissionIsAtLeastLevel(maxPermissions, 6);
        if (showEditLyricsAndChords) {
            editLyricsAndChordsSection.setVisibility(View.VISIBLE);
        }

        title.setText(arrangementName);

        arrangementAttachmentsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Passes the shared list and the two listeners built in the constructor.
        songAttachmentsRecyclerAdapter = new SongAttachmentsRecyclerAdapter(arrangementAttachmentsSummaryItems, arrangementAttachmentOnClickListener, arrangementAttachmentOnLongClickListener, getActivity());
        arrangementAttachmentsList.setAdapter(songAttachmentsRecyclerAdapter);
        arrangementAttachmentsList.setNestedScrollingEnabled(false);
        // The fragment's view is the inflated root wrapped in a swipe-refresh layout, so the
        // refresh listener in onViewCreated has something to attach to.
        return wrapContentInSwipeRefreshLayout(root, false, R.id.arrangement_attachments_list);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with registration in onResume so the receiver is never left registered while
        // paused.
        unregisterReceivers();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceivers();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("saved_refresh_done", refreshDone);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set on every view creation, unlike the initial fetch, which the refreshDone flag limits
        // to once.
        setOnRefreshListener(this::refresh);
        if (!refreshDone) {
            refreshDone = true;
            refresh();
        }
        // Ids 1, 2 and 3 keep the three loaders apart within this fragment's LoaderManager;
        // initLoader reuses an existing loader after recreation and delivers its last result
        // again.
        LoaderManager.getInstance(SongArrangementFragment.this).initLoader(1, null, songArrangementAttachmentsLoaderHandler);
        LoaderManager.getInstance(this).initLoader(2, null, songResourceStatusLoaderHandler);
        LoaderManager.getInstance(this).initLoader(3, null, currentPlanDataLoaderHandler);
    }

    /**
     * Also called by the current-plan loader; each call re-evaluates drag permission in the
     * adapter.
     */
    public void updatePermissions(String newPermissions) {
        planPermissions = newPermissions;
        setDragListeners();
    }
}
