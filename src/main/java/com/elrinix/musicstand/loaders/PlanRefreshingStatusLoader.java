/*
 * Reports on a background thread whether any resource status entries exist for one plan, queried
 * under the type "plan". The observer is registered on the resource status URI with descendants,
 * so status changes notify it.
 */
package com.elrinix.musicstand.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;

import java.util.List;

public class PlanRefreshingStatusLoader extends AsyncTaskLoaderBase<Boolean> {

    private int planId;

    private ResourcesDataHelper resourcesDataHelper;

    public PlanRefreshingStatusLoader(Context context, int planId, ResourcesDataHelper resourcesDataHelper) {
        super(context);
        this.planId = planId;
        this.resourcesDataHelper = resourcesDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.ResourceStatus.CONTENT_URI, true, contentObserver);
    }

    @Override
    protected void releaseResources(Boolean data) {
        // do nothing
    }

    @Override
    public Boolean loadInBackground() {
        List<ResourceStatus> resourceStatusList = resourcesDataHelper.getResourceStatus("plan", planId, getContext());
        // A null list and an empty list both give false; one or more entries give true.
        return resourceStatusList != null && resourceStatusList.size() > 0;
    }
}
