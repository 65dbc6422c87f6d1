/*
 * Shows an arrangement's keys in a single-choice list. A loader fills it using the arrangement id
 * and the abbreviated flag stored in the fragment arguments. Each load result replaces the
 * contents of the list shared with the adapter. A tap posts an AddSongKeySelectedEvent on the
 * scoped bus for the host activity. Unlike the arrangement list, nothing is selected
 * automatically. The fragment must be created through newInstance so that requireArguments finds
 * both keys.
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
import com.elrinix.musicstand.songs.events.AddSongKeySelectedEvent;
import com.elrinix.musicstand.songs.loaders.SongKeysLoader;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.songs.Key;

import java.util.ArrayList;
import java.util.List;

public class AddSongKeysFragment extends BusAwareFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = AddSongKeysFragment.class.getName();

    /**
     * Shared with the adapter by reference, so it is cleared and refilled, never reassigned.
     */
    private final List<Key> keys = new ArrayList<>();
    private AddSongKeysListAdapter adapter;

    private final KeysDataHelper keysDataHelper = SongsDataHelperFactory.getInstance().createKeysDataHelper();


    private final LoaderManager.LoaderCallbacks<List<Key>> songKeysLoaderHandler = new LoaderManager.LoaderCallbacks<List<Key>>() {

        @NonNull
        @Override
        public Loader<List<Key>> onCreateLoader(int id, @Nullable Bundle args) {
            // Both argument keys must match those written in newInstance. A missing abbreviated
            // entry would read as false.
            return new SongKeysLoader(
                    getActivity(),
                    requireArguments().getInt("arrangement-id"),
                    requireArguments().getBoolean("abbreviated"),
                    keysDataHelper);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<List<Key>> loader, List<Key> data) {
            // A null result leaves the list empty rather than showing keys from an earlier load.
            keys.clear();
            if (data != null) {
                keys.addAll(data);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(@NonNull Loader<List<Key>> loader) {
        }
    };

    private void launchSongKeySelectedEvent(Key key) {
        getScopedBus().post(new AddSongKeySelectedEvent(key));
    }

    /**
     * Stores the arrangement id and the abbreviated flag in the arguments, so they survive
     * fragment recreation.
     */
    public static AddSongKeysFragment newInstance(int arrangementId, boolean abbreviated) {
        AddSongKeysFragment fragment = new AddSongKeysFragment();
        Bundle args = new Bundle();
        args.putInt("arrangement-id", arrangementId);
        args.putBoolean("abbreviated", abbreviated);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.song_keys_list_fragment, container, false);
        ListView list = (ListView)root.findViewById(R.id.songKeysList);
        // The adapter exists before the loader starts in onViewCreated, which onLoadFinished
        // relies on.
        adapter = new AddSongKeysListAdapter(getActivity(), R.layout.song_keys_list_item_detail, keys);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setEnabled(true);
        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        return root;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loader id 0 reuses the loader across recreation and redelivers its last result.
        LoaderManager.getInstance(this).initLoader(0, null, songKeysLoaderHandler);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the list the adapter shows, so the posted key is the tapped one.
        launchSongKeySelectedEvent(keys.get(position));
    }
}
