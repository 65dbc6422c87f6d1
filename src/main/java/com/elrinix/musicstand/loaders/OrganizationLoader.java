/*
 * Reads the currently selected organization from local storage on a background thread. The
 * observer is registered on the organizations content URI with descendants included, so any change
 * under that URI notifies it.
 */
package com.elrinix.musicstand.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.models.organization.Organization;

public class OrganizationLoader extends AsyncTaskLoaderBase<Organization> {

    private OrganizationDataHelper organizationDataHelper;

    public OrganizationLoader(Context context, OrganizationDataHelper organizationDataHelper) {
        super(context);
        this.organizationDataHelper = organizationDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Organizations.CONTENT_URI, true, contentObserver);
    }

    @Override
    protected void releaseResources(Organization data) {
        // do nothing
    }

    @Override
    public Organization loadInBackground() {
        // The lookup takes two steps: first the stored current id, then the organization for that
        // id. Whatever the helper returns for an unknown id is passed through unchanged.
        int currentOrganizationId = organizationDataHelper.getCurrentOrganizationId(getContext());
        return organizationDataHelper.getOrganization(currentOrganizationId, getContext());
    }
}
