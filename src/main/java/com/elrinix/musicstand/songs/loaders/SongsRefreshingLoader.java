/*
 * Reports whether the refresh of the song list as a whole is still running. It uses the same check
 * as the single-song variant, but with resource type "songs" and id 0. Any change under the
 * resource status URI reloads it.
 */
package com.elrinix.musicstand.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;

import java.util.List;

public class SongsRefreshingLoader extends AsyncTaskLoaderBase<Boolean> {

    private ResourcesDataHelper resourcesDataHelper;

    public SongsRefreshingLoader(Context context, ResourcesDataHelper resourcesDataHelper) {
        super(context);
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
        // The result is true as soon as at least one status row exists for ("songs", 0); a null or
        // empty result gives false.
        List<ResourceStatus> rs = resourcesDataHelper.getResourceStatus("songs", 0, getContext());
        if (rs != null && rs.size() > 0) {
            isStillRefreshing = true;
        }

        return isStillRefreshing;

    }

}
