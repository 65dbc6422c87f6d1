/*
 * Fetches one song with its arrangement summaries from the API, writes it to the local store
 * through SongsDataHelper, and returns the same object to the caller with the caller's sequence
 * set. The save flags given to the constructor are forwarded both to the fetch and to the save. No
 * observer is registered, so results refresh only when the loader restarts.
 */
package com.elrinix.musicstand.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.models.songs.Song;

/**
 * Custom loader for querying for single song with summary info about its arrangements
 */
public class SongIncludeArrangementsLoader extends AsyncTaskLoaderBase<Song> {


    private int songId;

    private int sequence;

    private int organizationId;

    private boolean saveArrangements;

    private boolean saveAttachments;

    private boolean saveKeys;

    private SongsApi songsApi;

    private SongsDataHelper songsDataHelper;


    public SongIncludeArrangementsLoader(Context context, int songId, int organizationId, int sequence, boolean saveArrangements, boolean saveKeys, boolean saveAttachments, SongsApi songsApi, SongsDataHelper songsDataHelper) {
        super(context);
        this.songId = songId;
        this.organizationId = organizationId;
        this.sequence = sequence;
        this.saveArrangements = saveArrangements;
        this.saveAttachments = saveAttachments;
        this.saveKeys = saveKeys;
        this.songsApi = songsApi;
        this.songsDataHelper = songsDataHelper;
    }


    // *** Implementation of abstract methods

    @Override
    protected void registerContentObserver(ContentObserver observerToRegister) {
        // No observer registered
    }

    @Override
    protected void releaseResources(Song data) {
        // Nothing to do
    }

    @Override
    public Song loadInBackground() {

        Song song = songsApi.getSong(getContext(), songId, saveArrangements, saveAttachments, saveKeys, saveAttachments);

        // A null response skips both the save and the sequence, and the loader delivers null.
        if (song != null) {
            songsDataHelper.saveSong(song, organizationId, false, saveAttachments, saveArrangements, saveAttachments, saveKeys, saveAttachments, getContext());

            // The sequence is set after the save call, on the object handed back to the caller.
            song.setSequence(sequence);
        }

        return song;
    }



}
