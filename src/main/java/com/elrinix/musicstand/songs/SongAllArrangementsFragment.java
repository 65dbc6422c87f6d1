/*
 * Lists a song's PDF attachments from all arrangements in a RecyclerView, wrapped in a
 * swipe-to-refresh layout. Three loaders feed it: one fills the list shared with the adapter, one
 * reports pending resource status rows that drive the refreshing spinner, and one supplies the
 * current plan's permissions, which decide whether rows may be dragged. Tapping a row saves its
 * arrangement as current and opens the attachment; a long press starts a drag carrying song and
 * arrangement extras. A connectivity receiver, registered from onResume to onPause, updates the
 * adapter's network flag and enables or disables swipe refresh. An API refresh of the song runs
 * once per fragment, across recreation, tracked by refreshDone in the saved state.
 */
package com.elrinix.musicstand.songs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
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
import com.elrinix.musicstand.songs.loaders.SongPdfAttachmentsLoader;
import com.elrinix.musicstand.views.MusicStandDragShadowBuilder;
import com.elrinix.musicstand.views.ViewUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class SongAllArrangementsFragment extends BusAwareFragment {

    @BindView(R.id.song_back_button)
    View songBackButton;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.song_attachments_list)
    RecyclerView songAttachmentsList;
    @BindView(android.R.id.empty)
    View emptyView;

    /**
     * Created in onCreateView; the loader callbacks, the connectivity receiver and
     * setDragListeners all call into it, so they depend on the view having been created first.
     */
    private SongAttachmentsRecyclerAdapter songAttachmentsRecyclerAdapter;

    /**
     * The adapter holds this same list, so loader results are copied into it in place and followed
     * by notifyDataSetChanged, never swapped for a new list. Row tags index into it.
     */
    private final List<SongAttachmentsSummaryItem> songAttachmentsSummaryItems = new ArrayList<>();

    /**
     * True while the resource status loader reports at least one status row for this song.
     */
    private boolean songResourceLoading;

    private final ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().createResourcesDataHelper();
    private final SongsDataHelper songsDataHelper = SongsDataHelperFactory.getInstance().createSongsDataHelper();
    private final AttachmentsDataHelper attachmentsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentsDataHelper();
    private final CurrentValuesDataHelper currentValuesDataHelper = MusicStandDataHelperFactory.getInstance().createCurrentValuesDataHelper();
    private final PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper();

    private int organizationId;
    private int songId;

    private String planPermissions;

    private final ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().createApiServiceHelper();

    private final BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the update once the fragment is detached or being removed, when
            // requireActivity would throw.
            if (isAdded() && !isRemoving()) {
                boolean networkAvailable = ApiUtils.getInstance().isNetworkAvailable(requireActivity());
                songAttachmentsRecyclerAdapter.setHasNetworkConnectivity(networkAvailable);

                // disable swipe to refresh when disconnected
                setSwipeRefreshEnabled(networkAvailable);
            }
        }
    };

    private final View.OnClickListener arrangementAttachmentOnClickListener = v -> {
        // The clicked view's tag must be an Integer position within songAttachmentsSummaryItems;
        // any other tag type throws ClassCastException.
        SongAttachmentsSummaryItem summaryItem = songAttachmentsSummaryItems.get((Integer) v.getTag());
        // Set current arrangement id to the song arrangement pressed
        currentValuesDataHelper.saveCurrentArrangementId(summaryItem.getArrangementId(), getActivity());
        SongsUtils.showSelectedAttachment(summaryItem.getAttachment(), summaryItem.getSongId(), summaryItem.getArrangementId(), getActivity());
    };

    private final View.OnLongClickListener arrangementAttachmentOnLongClickListener = v -> {
        SongAttachmentsSummaryItem summaryItem = songAttachmentsSummaryItems.get((Integer)v.getTag());
        Bundle extras = new Bundle();
        // A drop target must read these exact keys, "song-id" included; drag_origin marks the drag
        // as coming from this list.
        extras.putString("drag_origin", "ALL_ARRANGEMENTS");
        extras.putString("title", summaryItem.getSongTitle());
        extras.putInt("song-id", summaryItem.getSongId());
        extras.putInt("arrangement_id", summaryItem.getArrangementId());
        extras.putInt("length", summaryItem.getLength());
        extras.putInt("key_id", summaryItem.getKeyId());
        extras.putString("music_stand_attachment_id", summaryItem.getAttachment().getId());

        // Clears the pressed state so the row doesn't stay highlighted while the drag runs.
        v.setPressed(false);

        View infoContainer = v.findViewById(R.id.song_attachments_info_container);
        // The shadow is sized to the row's info container and painted over the neutral navigation
        // drawer colour.
        ViewUtils.startDragAndDrop(v, null, new MusicStandDragShadowBuilder(infoContainer, infoContainer.getWidth(), infoContainer.getHeight()) {
            @Override
            public void onDrawBackground(Canvas canvas) {
                canvas.drawColor(ContextCompat.getColor(requireActivity(), R.color.navigation_drawer_background_color_neutral));
            }

        }, extras, 0);
        // Returning true consumes the long press, so the click listener doesn't also open the
        // attachment.
        return true;
    };

    /**
     * Loader IDs only need to be distinct within this fragment's LoaderManager.
     */
    private static final int SONG_AND_ATTACHMENTS_LOADER = 1;
    private static final int SONG_RESOURCE_STATUS_LOADER = 2;
    private static final int PLANS_LOADER = 3;

    /**
     * Restored in onCreate, so a recreated fragment doesn't repeat the API refresh.
     */
    private boolean refreshDone;

    private static final String REFRESH_DONE_KEY = "saved_refresh_done";


    private final LoaderManager.LoaderCallbacks<List<ResourceStatus>> songResourceStatusLoaderHandler =
            new LoaderManager.LoaderCallbacks<List<ResourceStatus>>() {
                @Override
                public Loader<List<ResourceStatus>> onCreateLoader(int id, Bundle args) {
                    return resourcesDataHelper.createResourceStatusDataLoader(
                            "song",
                            songId,
                            getActivity());
                }

                @Override
                public void onLoadFinished(Loader<List<ResourceStatus>> loader, List<ResourceStatus> data) {
                    // Any non-empty status list shows the spinner; null or empty hides it.
                    setSongResourceLoading(data != null && data.size() > 0);
                }

                @Override
                public void onLoaderReset(Loader<List<ResourceStatus>> loader) {
                    // no-op
                }
            };

    private final LoaderManager.LoaderCallbacks<List<SongAttachmentsSummaryItem>> songAttachmentsLoaderHandler = new LoaderManager.LoaderCallbacks<List<SongAttachmentsSummaryItem>>() {
        @Override
        public Loader<List<SongAttachmentsSummaryItem>> onCreateLoader(int id, Bundle args) {
            return new SongPdfAttachmentsLoader(getActivity(), songId, false, songsDataHelper, attachmentsDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<List<SongAttachmentsSummaryItem>> loader, List<SongAttachmentsSummaryItem> data) {
            // Clearing first means a null result leaves the list empty and shows the empty view.
            songAttachmentsSummaryItems.clear();
            if (data != null) {
                songAttachmentsSummaryItems.addAll(data);
            }
            if (songAttachmentsSummaryItems.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            songAttachmentsRecyclerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<List<SongAttachmentsSummaryItem>> loader) {
            // no-op
        }
    };

    private final LoaderManager.LoaderCallbacks<Plan> currentPlanDataLoaderHandler = new LoaderManager.LoaderCallbacks<Plan>() {
        @Override
        public Loader<Plan> onCreateLoader(int id, Bundle args) {
            return new CurrentPlanLoader(getActivity(), currentValuesDataHelper, plansDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<Plan> loader, Plan data) {
            // With no current plan, the permissions become null and dragging is disallowed.
            if (data != null) {
                updatePermissions(data.getPermissions());
            } else {
                updatePermissions(null);
            }
        }

        @Override
        public void onLoaderReset(Loader<Plan> loader) {
            // no-op
        }
    };

    /**
     * Arguments are read back in onCreate under the same keys.
     */
    public static SongAllArrangementsFragment newInstance(int organizationId, int songId) {
        SongAllArrangementsFragment f = new SongAllArrangementsFragment();
        Bundle b = new Bundle();
        b.putInt("organization_id", organizationId);
        b.putInt("song_id", songId);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        organizationId = requireArguments().getInt("organization_id");
        songId = requireArguments().getInt("song_id");
        // Only a saved state restores refreshDone; a new fragment starts at false.
        if (savedInstanceState != null) {
            refreshDone = savedInstanceState.getBoolean(REFRESH_DONE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.song_all_arrangements_fragment, container, false);
        ButterKnife.bind(this, view);
        // The back button only posts a SongsBackPressedEvent on the scoped bus.
        songBackButton.setOnClickListener(b -> getScopedBus().post(new SongsBackPressedEvent()));
        title.setText(R.string.song_all_arrangements_title_text);
        songAttachmentsList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The adapter is built here, before onViewCreated starts the loaders whose callbacks call
        // into it.
        songAttachmentsRecyclerAdapter = new SongAttachmentsRecyclerAdapter(songAttachmentsSummaryItems, arrangementAttachmentOnClickListener, arrangementAttachmentOnLongClickListener, getActivity());
        songAttachmentsList.setAdapter(songAttachmentsRecyclerAdapter);
        songAttachmentsList.setNestedScrollingEnabled(false);
        // The fragment's root view is the base class's swipe-refresh wrapper around the inflated
        // layout, not the layout itself.
        return wrapContentInSwipeRefreshLayout(view, false, R.id.song_attachments_list);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A pull-to-refresh triggers the same API request as the first load.
        setOnRefreshListener(this::refresh);

        // Set before calling refresh so the flag is saved even if the view is recreated right
        // after.
        if (!refreshDone) {
            refreshDone = true;
            refresh();
        }
        // initLoader reuses an existing loader with the same ID after recreation and delivers its
        // last result instead of starting over.
        LoaderManager.getInstance(this).initLoader(SONG_AND_ATTACHMENTS_LOADER, null, songAttachmentsLoaderHandler);
        LoaderManager.getInstance(this).initLoader(SONG_RESOURCE_STATUS_LOADER, null, songResourceStatusLoaderHandler);
        LoaderManager.getInstance(this).initLoader(PLANS_LOADER, null, currentPlanDataLoaderHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with registering in onResume, since unregistering a receiver
        // that isn't registered throws IllegalArgumentException.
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
        outState.putBoolean(REFRESH_DONE_KEY, refreshDone);
    }


    private boolean dragAllowed() {
        // Null permissions always disallow dragging; otherwise PermissionHelper compares them
        // against level 6.
        return planPermissions != null && PermissionHelper.permissionIsAtLeastLevel(planPermissions, 6);
    }

    private void registerReceivers() {
        // Listens for the connectivity-change broadcast for as long as the fragment is resumed.
        requireActivity().registerReceiver(mConnReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    private void setDragListeners() {
        songAttachmentsRecyclerAdapter.setDragAllowed(dragAllowed());
    }

    private void setSongResourceLoading(boolean songResourceLoading) {
        this.songResourceLoading = songResourceLoading;
        updateLoadingStatus();
    }

    private void unregisterReceivers() {
        requireActivity().unregisterReceiver(mConnReceiver);
    }

    private void updateLoadingStatus() {
        // The spinner reflects only the resource status loader, not whether the attachment list
        // has loaded.
        setRefreshing(songResourceLoading);
    }

    /**
     * Stores the permissions and pushes the resulting drag flag straight to the adapter, which
     * must already exist.
     */
    public void updatePermissions(String currentPlanPermissions) {
        this.planPermissions = currentPlanPermissions;
        setDragListeners();
    }

    private void refresh() {
        // Fetches the song for this organization; the loaders pick up the changed data once it is
        // stored.
        apiServiceHelper.getSong(getActivity(), songId, organizationId, false, false, false, false, true);
    }
}
