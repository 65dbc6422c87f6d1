/*
 * Loads the status list for one resource name and id in the background by calling the data
 * helper's getResourceStatus. It registers on the resource status content URI with descendants
 * included. So a change notified for any status row, not only this resource's, reaches the
 * observer the base class supplies.
 */
package com.elrinix.pco.content.resources.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;

import java.util.List;

public class ResourceStatusLoader extends AsyncTaskLoaderBase<List<ResourceStatus>>  {

    private String resourceName;
    private String resourceId;
    private ResourcesDataHelper resourcesDataHelper;

    public ResourceStatusLoader(Context context, String resourceName, String resourceId, ResourcesDataHelper resourcesDataHelper) {
        super(context);
        this.resourceName = resourceName;
        this.resourceId = resourceId;
        this.resourcesDataHelper = resourcesDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.ResourceStatus.CONTENT_URI, true, contentObserver);
    }

    /**
     * The result may be null when no row matches, because getResourceStatus returns null in that
     * case.
     */
    @Override
    public List<ResourceStatus> loadInBackground() {
        List<ResourceStatus> resourceStatuses = resourcesDataHelper.getResourceStatus(resourceName, resourceId, getContext());
        return resourceStatuses;
    }

    /**
     * Nothing needs freeing, because the helper closes its cursor before returning the list.
     */
    @Override
    protected void releaseResources(List<ResourceStatus> resourceStatusList) {
        // NOOP
    }

}
