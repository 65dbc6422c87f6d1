/*
 * Shows one song's title, an "all arrangements" entry and the song's arrangements, and posts bus
 * events when the user taps back, the all-arrangements entry or an arrangement. Three loaders
 * started in onViewCreated feed the screen. The first fills the arrangements list the adapter
 * reads, the second reports pending resource status that drives the refresh spinner, and the third
 * reads the current plan, whose permissions decide whether arrangement rows can be dragged. A
 * connectivity receiver, registered in onResume and removed in onPause, tells the adapter whether
 * the device is online and switches swipe-to-refresh on or off. The song is fetched from the API
 * once per fragment, and the flag that records this survives saved state.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.persistence.MusicStandDataHelperFactory;
import com.elrinix.musicstand.persistence.currentvalues.CurrentValuesDataHelper;
import com.elrinix.musicstand.persistence.currentvalues.loaders.CurrentPlanLoader;
import com.elrinix.musicstand.songs.events.SongAllArrangementsSelectedEvent;
import com.elrinix.musicstand.songs.events.SongArrangementSelectedEvent;
import com.elrinix.musicstand.songs.events.SongsBackPressedEvent;
import com.elrinix.musicstand.views.DefaultInteriorRecyclerViewItemDecorator;
import com.elrinix.musicstand.views.MusicStandDragShadowBuilder;
import com.elrinix.musicstand.views.ViewUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.songs.SongsApiConstants;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class SongFragment extends BusAwareFragment {

    @BindView(R.id.song_back_button)
    View songBackButton;

    @BindView(R.id.song_title)
    TextView title;

    @BindView(R.id.all_arrangements_item)
    View allArrangementsItem;

    @BindView(R.id.song_arrangements_list)
    RecyclerView songArrangementsList;

    private Unbinder unbinder;

    /**
     * Created in onCreateView; the connectivity receiver and the plan loader call into it, so both
     * rely on the view having been created first.
     */
    private SongArrangementsRecyclerAdapter songArrangementsRecyclerAdapter;

    private String songTitle;

    private String planPermissions;

    /**
     * Records that the initial fetch has run, so recreating the view or restoring from saved state
     * does not request the song again.
     */
    private boolean refreshDone;

    private int organizationId;
    private int songId;

    /**
     * True while the resource status loader reports any entries, and mirrored into the refresh
     * indicator.
     */
    private  boolean songResourceLoading;

    /**
     * This same list instance is handed to the adapter, so the loader callback changes it in place
     * and then notifies. Reassigning it would detach it from the adapter, which is why it is
     * final.
     */
    private final List<Arrangement> arrangements = new ArrayList<>();

    private final ArrangementsDataHelper arrangementsDataHelper = SongsDataHelperFactory.getInstance().createArrangementsDataHelper();
    private final ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().createResourcesDataHelper();
    private final CurrentValuesDataHelper currentValuesDataHelper  = MusicStandDataHelperFactory.getInstance().createCurrentValuesDataHelper();
    private final PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper();

    private final ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().createApiServiceHelper();

    public SongFragment() {
    }

    /**
     * The argument keys written here must match the keys onCreate reads back with
     * requireArguments.
     */
    public static SongFragment newInstance(int organizationId, int songId, String songTitle) {
        SongFragment songFragment = new SongFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("song_id", songId);
        args.putString("song_title", songTitle);
        songFragment.setArguments(args);
        return songFragment;
    }

    /**
     * The isAdded and isRemoving guard keeps requireActivity from throwing when a broadcast
     * arrives while the fragment is detached or being removed.
     */
    private final BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded() && !isRemoving()) {
                boolean hasNetworkConnectivity = ApiUtils.getInstance().isNetworkAvailable(requireActivity());
                songArrangementsRecyclerAdapter.setHasNetworkConnectivity(hasNetworkConnectivity);
                setSwipeRefreshEnabled(hasNetworkConnectivity);
            }
        }
    };

    private final View.OnClickListener arrangementOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row tag is cast to an int and used as an index into arrangements, so each row
            // must be tagged with its adapter position.
            int position = (int)v.getTag();
            Arrangement arrangement = arrangements.get(position);
            getScopedBus().post(
                    new SongArrangementSelectedEvent(songId, arrangement.getId(), arrangement.getName())
            );

        }
    };

    /**
     * Packs the song and the tapped arrangement into a Bundle that travels as drag data, with
     * key_id and the attachment id set to fixed values.
     */
    private final View.OnLongClickListener arrangementOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int position = (int) view.getTag();
            Arrangement arrangement = arrangements.get(position);
            Bundle data = new Bundle();
            data.putString("drag_origin", "SONG");
            data.putString("title", songTitle);
            data.putInt("song-id", songId);
            data.putInt("arrangement_id", arrangement.getId());
            data.putInt("length", arrangement.getLength());
            data.putInt("key_id", -1);
            data.putString(
                    "music_stand_attachment_id",
                    SongsApiConstants.MUSIC_STAND_ATTACHMENT_ID_DEFAULT_VALUE
            );
            // Clears the pressed state before the drag starts, so the row does not stay
            // highlighted under the shadow.
            view.setPressed(false);
            View container = view.findViewById(R.id.arrangement_info_container);
            // The drag shadow takes its size from the row's info container and paints its
            // background in the drawer color. Returning true consumes the long press, so no click
            // follows it.
            ViewUtils.startDragAndDrop(view, null,
                    new MusicStandDragShadowBuilder(container, container.getWidth(), container.getHeight()) {
                        @Override
                        public void onDrawBackground(@NonNull Canvas canvas) {
                            canvas.drawColor(ContextCompat.getColor(requireActivity(), R.color.navigation_drawer_background_color_neutral));
                        }
                    }, data, 0);
            return true;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was built without arguments, which is why
        // newInstance is the way to create it.
        organizationId = requireArguments().getInt("organization_id");
        songId = requireArguments().getInt("song_id");
        songTitle = requireArguments().getString("song_title");
        // Restoring the flag here keeps a recreated fragment from fetching the song again.
        if (savedInstanceState != null) {
            refreshDone = savedInstanceState.getBoolean("saved_refresh_done");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.song_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        songBackButton.setOnClickListener(v -> getScopedBus().post(new SongsBackPressedEvent()));
        title.setText(songTitle);
        allArrangementsItem.setOnClickListener(v -> {
            getScopedBus().post(new SongAllArrangementsSelectedEvent(organizationId, songId, songTitle));
        });
        TextView allArrangementsText = allArrangementsItem.findViewById(R.id.arrangement_name);
        allArrangementsText.setText(R.string.song_all_arrangements_item_text);
        DefaultInteriorRecyclerViewItemDecorator itemDecorator = new DefaultInteriorRecyclerViewItemDecorator(
                getActivity(), R.drawable.side_menu_list_item_divider);
        songArrangementsList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        songArrangementsRecyclerAdapter = new SongArrangementsRecyclerAdapter(arrangements,
                arrangementOnClickListener, arrangementOnLongClickListener);
        songArrangementsList.setAdapter(songArrangementsRecyclerAdapter);
        songArrangementsList.addItemDecoration(itemDecorator);
        songArrangementsList.setNestedScrollingEnabled(false);

        // Returns the wrapped view rather than the inflated one, so the list section can use the
        // swipe-refresh calls made later.
        return wrapContentInSwipeRefreshLayout(view, false, R.id.list_section);
    }

    @Override
    public void onDestroyView() {
        // Unbinding releases the view references after the view is destroyed, and setting unbinder
        // to null makes a second call do nothing.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerReceivers in onResume, so the receiver is registered only while the
        // fragment is resumed and is never unregistered twice.
        unregisterReceivers();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceivers();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("saved_refresh_done", refreshDone);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The refresh listener is set before the first refresh, so a later swipe runs the same
        // request.
        setOnRefreshListener(this::refresh);
        // Sets the flag before the fetch, so onSaveInstanceState records the fetch as done even if
        // the request is still running.
        if (!refreshDone) {
            refreshDone = true;
            refresh();
        }
        // initLoader reuses an existing loader with the same id when the view is recreated and
        // delivers its last result again instead of restarting it.
        LoaderManager.getInstance(this).initLoader(1, null, songArrangementsLoaderHandler);
        LoaderManager.getInstance(this).initLoader(2, null, songResourceStatusLoaderHandler);
        LoaderManager.getInstance(this).initLoader(3, null, currentPlanDataLoaderHandler);
    }

    private void refresh() {
        apiServiceHelper.getSong(getActivity(), songId, organizationId, true, false, false, false, true);
    }

    /**
     * Stores the plan's permission string and recomputes drag permission. A null value turns
     * dragging off.
     */
    public void updatePermissions(String planPermissions) {
        this.planPermissions = planPermissions;
        setDragListeners();
    }

    private void setDragListeners() {
        songArrangementsRecyclerAdapter.setDragAllowed(dragAllowed());
    }

    /**
     * Null permissions deny dragging; otherwise PermissionHelper must find the permission string
     * at level 6 or higher.
     */
    private boolean dragAllowed() {
        return (
                planPermissions != null
                        && PermissionHelper.permissionIsAtLeastLevel(planPermissions, 6)
        );
    }

    private void registerReceivers() {
        requireActivity().registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void unregisterReceivers() {
        requireActivity().unregisterReceiver(mConnReceiver);
    }

    private final LoaderManager.LoaderCallbacks<List<ResourceStatus>> songResourceStatusLoaderHandler = new LoaderManager.LoaderCallbacks<List<ResourceStatus>>() {

        @Override
        public Loader<List<ResourceStatus>> onCreateLoader(int id, Bundle args) {
            return resourcesDataHelper.createResourceStatusDataLoader(
                    "song",
                    songId,
                    getActivity()
            );
        }

        @Override
        public void onLoadFinished(Loader<List<ResourceStatus>> loader, List<ResourceStatus> data) {
            // Any non-empty status list counts as loading, and a null or empty list stops the
            // refresh spinner.
            setSongResourceLoading(data != null && data.size() > 0);
        }

        @Override
        public void onLoaderReset(Loader<List<ResourceStatus>> loader) {
        }
    };

    private void setSongResourceLoading(boolean isLoading) {
        songResourceLoading = isLoading;
        updateLoadingStatus();
    }

    private void updateLoadingStatus() {
        setRefreshing(songResourceLoading);
    }

    private final LoaderManager.LoaderCallbacks<List<Arrangement>> songArrangementsLoaderHandler = new LoaderManager.LoaderCallbacks<List<Arrangement>>() {

        @Override
        public Loader<List<Arrangement>> onCreateLoader(int id, Bundle args) {
            return arrangementsDataHelper.createSongArrangementsDataLoader(songId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<Arrangement>> loader, List<Arrangement> data) {
            // The list is cleared even when data is null, so a null result empties the displayed
            // arrangements.
            arrangements.clear();
            if (data != null) {
                arrangements.addAll(data);

            }
            songArrangementsRecyclerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<List<Arrangement>> loader) {

        }
    };

    private final LoaderManager.LoaderCallbacks<Plan> currentPlanDataLoaderHandler = new LoaderManager.LoaderCallbacks<Plan>() {

        @Override
        public Loader<Plan> onCreateLoader(int id, Bundle args) {
            return new CurrentPlanLoader(getActivity(), currentValuesDataHelper, plansDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<Plan> loader, Plan data) {
            // With no current plan, null is passed on, and dragAllowed then turns dragging off.
            if (data != null) {
                updatePermissions(data.getPermissions());
            } else {
                updatePermissions(null);
            }
        }

        @Override
        public void onLoaderReset(Loader<Plan> loader) {

        }
    };
}
