/*
 * Loads the keys of one arrangement from the local store through KeysDataHelper and passes the
 * abbreviated flag through unchanged. It watches the content URI for that arrangement's keys, so a
 * change there makes the base loader reload.
 */
package com.elrinix.musicstand.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.models.songs.Key;

import java.util.List;

public class SongKeysLoader extends AsyncTaskLoaderBase<List<Key>> {

    private KeysDataHelper keysDataHelper;

    private int arrangementId;

    private boolean abbreviated;

    public SongKeysLoader(Context context, int arrangementId, boolean abbreviated, KeysDataHelper keysDataHelper) {
        super(context);
        this.arrangementId = arrangementId;
        this.abbreviated = abbreviated;
        this.keysDataHelper = keysDataHelper;
    }

    // *** Implementation of abstract methods

    @Override
    protected void registerContentObserver(ContentObserver observerToRegister) {
        // The URI is the keys URI with the arrangement id appended, so id 42 gives .../42.
        // notifyForDescendants is false, so only notifications for that exact URI trigger a
        // reload.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Keys.CONTENT_URI.buildUpon().appendEncodedPath(String.valueOf(arrangementId)).build(), false, observerToRegister);
    }

    @Override
    protected void releaseResources(List<Key> data) {
        // Nothing to do
    }

    @Override
    public List<Key> loadInBackground() {
        return keysDataHelper.getArrangementKeys(arrangementId, getContext(), abbreviated);
    }



}
