/*
 * Loads the service types stored under one organization and one parent id, off the main thread, by
 * handing both ids and the context to the supplied data helper. The query arguments are fixed when
 * the loader is built, so a different organization or parent needs a new loader instance.
 */
package com.elrinix.pco.content.organization.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.models.organization.ServiceType;

import java.util.List;

public class ServiceTypesByParentIdLoader extends AsyncTaskLoaderBase<List<ServiceType>> {

    private int organizationId;
    private int parentId;
    private ServiceTypesDataHelper serviceTypesDataHelper;


    public ServiceTypesByParentIdLoader(Context context, int organizationId, int parentId, ServiceTypesDataHelper serviceTypesDataHelper) {
        super(context);
        this.organizationId = organizationId;
        this.parentId = parentId;
        this.serviceTypesDataHelper = serviceTypesDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // Passing true for notifyForDescendants makes the observer fire for changes to the service
        // types URI or to any URI beneath it, such as a single row's URI.
        getContext().getContentResolver().registerContentObserver(
                PCOContentProvider.ServiceTypes.CONTENT_URI,
                true, observer);
    }

    @Override
    protected void releaseResources(List<ServiceType> items) {
        // nothing to do here
    }

    @Override
    public List<ServiceType> loadInBackground() {
        return serviceTypesDataHelper.getServiceTypesByParentId(organizationId, parentId, getContext());
    }
}
