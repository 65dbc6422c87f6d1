/*
 * Loads the arrangements of one song, each filled in with its keys. loadInBackground takes the
 * list from ArrangementsDataHelper and fetches each arrangement's keys with the abbreviated flag,
 * then adds them through addKey. The returned list is therefore the helper's own list, filled in
 * place. Observers match exactly the song's arrangements URI and the Keys URI.
 */
package com.elrinix.musicstand.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Key;

import java.util.List;

public class SongArrangementsLoader extends AsyncTaskLoaderBase<List<Arrangement>> {

    private int songId;
    /**
     * Passed unchanged as the third argument of getArrangementKeys; this loader does not read it
     * otherwise.
     */
    private boolean abbreviated;
    private ArrangementsDataHelper arrangementsDataHelper;
    private KeysDataHelper keysDataHelper;

    public SongArrangementsLoader(
            Context context,
            int songId,
            boolean abbreviated,
            ArrangementsDataHelper arrangementsDataHelper,
            KeysDataHelper keysDataHelper
    ) {
        super(context);
        this.songId = songId;
        this.abbreviated = abbreviated;
        this.arrangementsDataHelper = arrangementsDataHelper;
        this.keysDataHelper = keysDataHelper;
    }

    @Override
    protected void registerContentObserver(final ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(
                PCOContentProvider.Arrangements.CONTENT_URI.buildUpon()
                        .appendEncodedPath(String.valueOf(songId)).build(),
                false,
                observer
        );

        getContext().getContentResolver().registerContentObserver(
                PCOContentProvider.Keys.CONTENT_URI,
                false,
                observer
        );
    }

    @Override
    protected void releaseResources(List<Arrangement> data) {
        // nothing to do
    }

    @Override
    public List<Arrangement> loadInBackground() {
        List<Arrangement> arrangements = arrangementsDataHelper.getSongArrangements(
                songId,
                getContext()
        );
        // Each arrangement needs its own key query, so a song with n arrangements costs n + 1
        // helper calls.
        for (Arrangement arrangement : arrangements) {
            List<Key> arrangementKeys = keysDataHelper.getArrangementKeys(
                    arrangement.getId(),
                    getContext(),
                    abbreviated
            );
            // A null key list leaves that arrangement without added keys instead of failing the
            // load.
            if (arrangementKeys != null) {
                for (Key key : arrangementKeys) {
                    arrangement.addKey(key);
                }
            }
        }
        return arrangements;
    }
}
