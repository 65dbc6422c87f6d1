/*
 * Shows the current organization's songs in a searchable list fed by three loaders. Loader 0
 * builds a SongsLoader from the typed search text and fills songsData. Loader 1 reports whether a
 * song refresh is running and drives the swipe-refresh spinner. Loader 2 supplies the current
 * plan, whose permissions decide whether rows can be long-pressed to start a drag. Typing and sort
 * events restart loader 0 so it is rebuilt with the latest filter. A connectivity receiver, live
 * only between onResume and onPause, re-checks the network, which together with plan permission
 * gates dragging and pull-to-refresh; tapping a row posts a SongSelectedEvent on the scoped bus.
 */
package com.elrinix.musicstand.songs;

import androidx.loader.content.Loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.fragments.BusAwareListFragment;
import com.elrinix.musicstand.persistence.MusicStandDataHelperFactory;
import com.elrinix.musicstand.persistence.currentvalues.CurrentValuesDataHelper;
import com.elrinix.musicstand.persistence.currentvalues.loaders.CurrentPlanLoader;
import com.elrinix.musicstand.songs.events.SongSelectedEvent;
import com.elrinix.musicstand.songs.loaders.SongsLoader;
import com.elrinix.musicstand.songs.loaders.SongsRefreshingLoader;
import com.elrinix.musicstand.songs.sorting.SongsSortEvent;
import com.elrinix.musicstand.songs.sorting.SongsSortHelper;
import com.elrinix.musicstand.songs.sorting.SongsViewEvent;
import com.elrinix.musicstand.views.MusicStandDragShadowBuilder;
import com.elrinix.musicstand.views.ViewUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.permission.PermissionHelper;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class AllSongsFragment extends BusAwareListFragment {

    /**
     * Final because this exact instance is handed to the adapter in onViewCreated; loader results
     * are copied into it in place, so the adapter always sees the current rows.
     */
    private final List<Song> songsData = new ArrayList<>();

    /**
     * Filter passed to SongsLoader when loader 0 is created; null until the user types or a saved
     * value is restored.
     */
    private String nameSearchString;
    private EditText songNameSearch;

    private View sortByHeader;

    private AllSongsListAdapter allSongsListAdapter;
    private SongsSortHelper songsSortHelper;

    private final OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().createOrganizationDataHelper();

    private final SongsDataHelper songsDataHelper = SongsDataHelperFactory.getInstance().createSongsDataHelper();

    /**
     * Only mConnReceiver updates this; until it first runs the value is false, so setDragListeners
     * keeps long-press disabled.
     */
    private boolean hasNetworkConnectivity;

    private final ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().createResourcesDataHelper();

    private final CurrentValuesDataHelper currentValuesDataHelper = MusicStandDataHelperFactory.getInstance().createCurrentValuesDataHelper();

    private final PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper();

    private final ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().createApiServiceHelper();

    /**
     * Permission string of the current plan, or null when loader 2 finds no plan; dragAllowed
     * reads it.
     */
    private String planPermissions;

    public AllSongsFragment() {}

    private final BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast can arrive while the fragment is detached or being removed, when
            // requireActivity would throw, so those cases are skipped.
            if (isAdded() && !isRemoving()) {
                hasNetworkConnectivity = ApiUtils.getInstance().isNetworkAvailable(requireActivity());
                // Re-evaluated here because dragging needs both network and permission, and the
                // network half just changed.
                setDragListeners();
                setSwipeRefreshEnabled(hasNetworkConnectivity);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering in onCreate lets the @Subscribe handlers below receive sort and view events.
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout that contains the list
        View v = inflater.inflate(R.layout.songs_list_fragment, container, false);
        songNameSearch = v.findViewById(R.id.songNameSearch);
        songNameSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {}


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change stores the text, then restartLoader discards loader 0 so
                // onCreateLoader builds a new SongsLoader with this filter; initLoader would reuse
                // the old loader and ignore the change.
                nameSearchString = s.toString();
                LoaderManager.getInstance(AllSongsFragment.this).restartLoader(0, null, songsLoaderHandler);
            }
        });
        songNameSearch.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                // Focus leaving the field is the single place the keyboard is hidden; the Done
                // action and long-press both reach it by clearing focus.
                hideInputMethod(view);
            }
        });
        songNameSearch.setOnEditorActionListener((view, action, event) -> {
            if (action == EditorInfo.IME_ACTION_DONE) {
                // Clearing focus is posted so it runs after the editor action is handled; it then
                // triggers the focus listener above, which hides the keyboard, and returning false
                // leaves default handling in place.
                view.post(view::clearFocus);
            }
            return false;
        });
        // Setting empty text fires onTextChanged, so the list reloads with an empty filter.
        v.findViewById(R.id.clear_search_text).setOnClickListener(view -> songNameSearch.setText(""));

        sortByHeader = ViewUtils.findById(v, R.id.songs_sort_header);
        // Restored here, before onViewCreated calls initLoader, so the first SongsLoader is
        // created with the saved filter.
        if (savedInstanceState != null) {
            nameSearchString = savedInstanceState.getString("saved_name_search_string");
        }

        return wrapContentInSwipeRefreshLayout(v, false, android.R.id.list);
    }

    protected void hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, and the view may be null, so either case is skipped.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Matches registerReceivers in onResume; unregistering a receiver that was never
        // registered would throw.
        unregisterReceivers();
        // The helper is created in onViewCreated, so it is null if no view was ever created.
        if (songsSortHelper != null) {
            songsSortHelper.cleanup();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // initLoader reuses loader 0 if it already exists, so this does not re-apply the search
        // text; it only creates the loader when absent.
        LoaderManager.getInstance(this).initLoader(0, null, songsLoaderHandler);

        registerReceivers();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Same key that onCreateView reads back.
        savedInstanceState.putString("saved_name_search_string", nameSearchString);
    }

    @Subscribe
    public void onSongsSortEvent(SongsSortEvent event) {
        // Rebuilds loader 0 so the list is queried again in the new order, and also asks the API
        // for fresh songs.
        LoaderManager.getInstance(this).restartLoader(0, null, songsLoaderHandler);
        refreshSongs();
    }

    @Subscribe
    public void onSongsViewEvent(SongsViewEvent event) {
        // The adapter redraws only if the saved flag differs from its current value.
        allSongsListAdapter.updateViewLastScheduled(songsDataHelper.getSavedViewLastScheduled(getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setOnRefreshListener(this::refreshSongs);

        // Adapter shares songsData, so onLoadFinished only needs to notify it after refilling the
        // list.
        allSongsListAdapter = new AllSongsListAdapter(getActivity(), R.layout.songs_list_detail, songsData, songsDataHelper);

        getListView().setAdapter(allSongsListAdapter);
        getListView().setFastScrollEnabled(true);
        getListView().setOnItemClickListener(songsOnItemClickListener);

        songsSortHelper = new SongsSortHelper(getActivity(), sortByHeader, songsDataHelper);

        // Ids 0, 1 and 2 keep the three loaders apart; restartLoader elsewhere must use the same
        // id 0 for the songs list.
        LoaderManager.getInstance(this).initLoader(0, null, songsLoaderHandler);
        LoaderManager.getInstance(this).initLoader(1, null, songsRefreshingStatusLoaderHandler);
        LoaderManager.getInstance(this).initLoader(2, null, currentPlanDataLoaderHandler);
    }

    /**
     * position indexes songsData directly because that list backs the adapter.
     */
    private final AdapterView.OnItemClickListener songsOnItemClickListener = (parent, myView, position, id)
            -> songListSongSelectedEvent(songsData.get(position).getTitle(), songsData.get(position).getId());

    private final AdapterView.OnItemLongClickListener songsOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Posting clearFocus drops the search focus, which also hides the keyboard, before the
            // drag begins.
            songNameSearch.post(() -> songNameSearch.clearFocus());

            Song song = (Song) getListView().getItemAtPosition(position);

            // Drag payload: origin tag "ALL_SONGS", the title and the song id under these keys,
            // passed to startDragAndDrop as its data.
            Bundle b = new Bundle();
            b.putString("drag_origin", "ALL_SONGS");
            b.putString("title", song.getTitle());
            b.putInt("song-id", song.getId());

            // Clears the pressed highlight so the row does not stay highlighted while the shadow
            // is dragged.
            view.setPressed(false);

            View songInfoContainer = view.findViewById(R.id.song_info_container);

            // The shadow is sized to the song info container's current width and height and its
            // background is filled with the neutral navigation drawer color.
            ViewUtils.startDragAndDrop(view, null, new MusicStandDragShadowBuilder(songInfoContainer, songInfoContainer.getWidth(), songInfoContainer.getHeight()) {
                @Override
                public void onDrawBackground (Canvas canvas) {
                    canvas.drawColor(ContextCompat.getColor(requireActivity(), R.color.navigation_drawer_background_color_neutral));

                }
            }, b, 0);
            // Returning true consumes the long press so no item click follows it.
            return true;
        }
    };

    public static AllSongsFragment newInstance() {
        return new AllSongsFragment();
    }

    public void refreshSongs() {
        // Fetch is requested for the current organization id; the list updates later through
        // loader 0 rather than from this call.
        apiServiceHelper.getSongs(getActivity(), organizationDataHelper.getCurrentOrganizationId(getActivity()), true, true);
    }

    private void songListSongSelectedEvent(String title, int songId) {
        int organizationId = organizationDataHelper.getCurrentOrganizationId(getActivity());
        // Ids of zero or below mean no organization, so the tap posts nothing.
        if (organizationId > 0) {
            getScopedBus().post(new SongSelectedEvent(title, songId, organizationId));
        }
    }

    private final LoaderManager.LoaderCallbacks<List<Song>> songsLoaderHandler = new LoaderManager.LoaderCallbacks<>() {
        @Override
        public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
            // The search text is captured when the loader is created, which is why filter changes
            // must restart loader 0.
            return new SongsLoader(getActivity(), nameSearchString, songsDataHelper, organizationDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
            // Cleared then refilled; a null result leaves the list empty.
            songsData.clear();
            if (data != null) {
                songsData.addAll(data);
            }
            allSongsListAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<List<Song>> loader) {}
    };

    private final LoaderManager.LoaderCallbacks<Boolean> songsRefreshingStatusLoaderHandler = new LoaderManager.LoaderCallbacks<>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            return new SongsRefreshingLoader(getActivity(), resourcesDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
            // Shows the swipe-refresh spinner while a song refresh is reported as running.
            setRefreshing(data);
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {}
    };

    private final LoaderManager.LoaderCallbacks<Plan> currentPlanDataLoaderHandler = new LoaderManager.LoaderCallbacks<>() {
        @Override
        public Loader<Plan> onCreateLoader(int id, Bundle args) {
            return new CurrentPlanLoader(getActivity(), currentValuesDataHelper, plansDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<Plan> loader, Plan currentPlan) {
            // No current plan yields null permissions, which turns dragging off.
            if (currentPlan != null) {
                updatePermissions(currentPlan.getPermissions());
            } else {
                updatePermissions(null);
            }
        }

        @Override
        public void onLoaderReset(Loader<Plan> loader) {}
    };


    private void setDragListeners() {
        // Long-press drag is attached only when both checks pass; otherwise the listener is
        // removed so a long press does nothing.
        if (dragAllowed() && hasNetworkConnectivity) {
            getListView().setOnItemLongClickListener(songsOnItemLongClickListener);
        } else {
            getListView().setOnItemLongClickListener(null);
        }
    }

    public void updatePermissions(String planPermissions) {
        this.planPermissions = planPermissions;
        setDragListeners();
    }

    private boolean dragAllowed() {
        // Requires PermissionHelper to rate the permission string at level 6 or higher; null
        // always fails.
        return (planPermissions != null)
                && (PermissionHelper.permissionIsAtLeastLevel(planPermissions, 6));
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        requireActivity().registerReceiver(mConnReceiver, filter);
    }

    private void unregisterReceivers() {
        requireActivity().unregisterReceiver(mConnReceiver);
    }
}
