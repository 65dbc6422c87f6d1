/*
 * Reports whether any resource-status record exists for one arrangement. loadInBackground asks
 * ResourcesDataHelper for statuses of type "arrangement" with this id and returns true only for a
 * non-null, non-empty list. The observer is registered on the ResourceStatus URI with descendants,
 * so any status change under it reaches the observer.
 */
package com.elrinix.musicstand.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;

import java.util.List;

public class SongArrangementRefreshingLoader extends AsyncTaskLoaderBase<Boolean> {

    private int arrangementId;
    private ResourcesDataHelper resourcesDataHelper;

    public SongArrangementRefreshingLoader(Context context, int arrangementId,
                                           ResourcesDataHelper resourcesDataHelper) {
        super(context);
        this.arrangementId = arrangementId;
        this.resourcesDataHelper = resourcesDataHelper;
    }

    @Override
    protected void registerContentObserver(final ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(
                PCOContentProvider.ResourceStatus.CONTENT_URI,
                true,
                observer
        );
    }

    @Override
    protected void releaseResources(Boolean data) {
        // nothing to do
    }

    @Override
    public Boolean loadInBackground() {
        boolean result = false;
        List<ResourceStatus> results = resourcesDataHelper.getResourceStatus(
                "arrangement",
                arrangementId,
                getContext()
        );
        // Null and empty both map to false; for example, two status records give true.
        if (results != null && results.size() > 0) {
            result = true;
        }
        return result;
    }

}
