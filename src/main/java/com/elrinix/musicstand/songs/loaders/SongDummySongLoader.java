/*
 * Builds a Song in memory from values the caller passes in, rather than reading one from the local
 * store, and uses a single API call for the arrangement's keys. loadInBackground returns null when
 * the key fetch returns null. Otherwise it returns a Song holding exactly one Arrangement, with
 * the caller's sequence and attachment id. No content observer is registered, so the result is
 * reloaded only when the loader is restarted.
 */
package com.elrinix.musicstand.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.Song;

import java.util.ArrayList;
import java.util.List;

public class SongDummySongLoader extends AsyncTaskLoaderBase<Song> {


    private String songTitle;

    private int songId;

    private int arrangementId;

    private int sequence;

    private String attachmentId;

    private int keyId;

    private int length;

    private SongsApi songsApi;


    public SongDummySongLoader(Context context, String songTitle, int songId, int arrangementId, int keyId, int length, int sequence, String attachmentId, SongsApi songsApi) {
        super(context);
        this.songTitle = songTitle;
        this.songId = songId;
        this.arrangementId = arrangementId;
        this.sequence = sequence;
        this.attachmentId = attachmentId;
        this.keyId = keyId;
        this.length = length;
        this.songsApi = songsApi;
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
        // Makes API call directly

        Song song = null;


        // The fetched keys decide success: a null list makes the whole result null. The list is
        // copied into the arrangement only when no specific key was given.
        List<Key> keys = songsApi.getKeys(getContext(), songId, arrangementId, false);

        if (keys != null) {

            song = new Song();
            song.setTitle(songTitle);
            song.setId(songId);

            Arrangement arrangement = new Arrangement();
            arrangement.setId(arrangementId);
            arrangement.setLength(length);

            // A keyId of -1 means no specific key. For example, keyId 7 gives one Key that carries
            // only id 7, while -1 with three fetched keys adds all three.
            if (keyId != -1)  {
                Key key = new Key();
                key.setId(keyId);
                arrangement.addKey(key);
            }
            else {
                for (Key key: keys) {
                    arrangement.addKey(key);
                }
            }
            List<Arrangement> arrangements = new ArrayList<Arrangement>();
            arrangements.add(arrangement);
            song.setArrangements(arrangements);
            song.setSequence(sequence);
            song.setAttachmentId(attachmentId);

        }

        return song;
    }



}
