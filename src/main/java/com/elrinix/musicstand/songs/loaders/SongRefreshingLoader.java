/*
 * Reports whether a refresh of one song is still in progress, judged by whether any resource
 * status rows exist for it in the local store. It observes the whole resource status URI tree, so
 * any status change reloads the loader and recomputes the flag.
 */
package com.elrinix.musicstand.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;

import java.util.List;

public class SongRefreshingLoader extends AsyncTaskLoaderBase<Boolean> {


    private int songId;

    private ResourcesDataHelper resourcesDataHelper;

    public SongRefreshingLoader(Context context, int songId, ResourcesDataHelper resourcesDataHelper) {
        super(context);
        this.songId = songId;
        this.resourcesDataHelper = resourcesDataHelper;
    }


    // *** Implementation of abstract methods

    @Override
    protected void registerContentObserver(ContentObserver observerToRegister) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.ResourceStatus.CONTENT_URI, true, observerToRegister);
    }

    @Override
    protected void releaseResources(Boolean data) {
        // Nothing to do
    }

    @Override
    public Boolean loadInBackground() {

        Boolean isStillRefreshing = false;
        List<ResourceStatus> rs = resourcesDataHelper.getResourceStatus("song", songId, getContext());
        // Presence alone decides the result: null or an empty list gives false, and one or more
        // rows gives true, whatever the rows contain.
        if (rs != null && rs.size() > 0) {
            isStillRefreshing = true;
        }

        return isStillRefreshing;

    }



}
