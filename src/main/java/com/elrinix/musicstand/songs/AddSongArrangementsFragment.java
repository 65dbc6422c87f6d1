/*
 * Shows a song's arrangements in a single-choice list. A loader, keyed by the song id stored in
 * the fragment arguments, fills the list. The arrangements list backs the adapter: each load
 * result replaces its contents in place and then notifies the adapter. A tap, or exactly one
 * loaded arrangement, posts an AddSongArrangementSelectedEvent on the scoped bus for the host
 * activity. The fragment must be built through newInstance, because the loader reads "song-id"
 * with requireArguments.
 */
package com.elrinix.musicstand.songs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.songs.events.AddSongArrangementSelectedEvent;
import com.elrinix.musicstand.songs.loaders.SongArrangementsLoader;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.songs.Arrangement;

import java.util.ArrayList;
import java.util.List;

public class AddSongArrangementsFragment extends BusAwareFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = AddSongArrangementsFragment.class.getName();

    /**
     * This same list instance is handed to the adapter, so it is only ever cleared and refilled,
     * never replaced.
     */
    private final List<Arrangement> arrangements = new ArrayList<>();
    private AddSongArrangementsListAdapter adapter;

    private final ArrangementsDataHelper arrangementsDataHelper = SongsDataHelperFactory.getInstance().createArrangementsDataHelper();
    private final KeysDataHelper keysDataHelper = SongsDataHelperFactory.getInstance().createKeysDataHelper();


    private final LoaderManager.LoaderCallbacks<List<Arrangement>> songArrangementsLoaderHandler = new LoaderManager.LoaderCallbacks<List<Arrangement>>() {

        @NonNull
        @Override
        public Loader<List<Arrangement>> onCreateLoader(int id, @Nullable Bundle args) {
            // requireArguments throws if no arguments were set. The "song-id" key here must match
            // the one written in newInstance.
            return new SongArrangementsLoader(
                    getActivity(),
                    requireArguments().getInt("song-id"),
                    false,
                    arrangementsDataHelper,
                    keysDataHelper);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<List<Arrangement>> loader, List<Arrangement> data) {
            // Clearing first means a null result leaves an empty list instead of stale
            // arrangements.
            arrangements.clear();
            if (data != null) {
                arrangements.addAll(data);
            }
            adapter.notifyDataSetChanged();
            // With one arrangement the choice is made automatically. For example, a song whose
            // single arrangement loads posts that arrangement without any tap, and the activity
            // then continues to its key step.
            if (data != null && data.size() == 1) {
                launchSongArrangementSelectedEvent(arrangements.get(0));
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<List<Arrangement>> loader) {
        }
    };

    private void launchSongArrangementSelectedEvent(Arrangement arrangement) {
        getScopedBus().post(new AddSongArrangementSelectedEvent(arrangement));
    }

    public static AddSongArrangementsFragment newInstance(int songId) {
        AddSongArrangementsFragment fragment = new AddSongArrangementsFragment();
        Bundle args = new Bundle();
        args.putInt("song-id", songId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.song_arrangements_list_fragment, container, false);
        ListView list = (ListView)root.findViewById(R.id.songArrangementsList);
        // The adapter is created here, before onViewCreated starts the loader, so it exists when
        // onLoadFinished calls notifyDataSetChanged.
        adapter = new AddSongArrangementsListAdapter(getActivity(), R.layout.song_arrangements_list_item_detail, arrangements);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setEnabled(true);
        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        return root;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loader id 0 makes initLoader reuse an existing loader after recreation and redeliver its
        // last result instead of loading again.
        LoaderManager.getInstance(this).initLoader(0, null, songArrangementsLoaderHandler);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list the adapter displays, so it matches the tapped row.
        launchSongArrangementSelectedEvent(arrangements.get(position));
    }
}
