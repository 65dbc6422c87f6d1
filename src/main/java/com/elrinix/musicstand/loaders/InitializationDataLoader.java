/*
 * Fetches the current organization from the remote API on a loader background thread and caches it
 * locally before returning it. Nothing is observed or released, so each load delivers one fetch
 * result.
 */
package com.elrinix.musicstand.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.models.organization.Organization;

public class InitializationDataLoader extends AsyncTaskLoaderBase<Organization> {

    private OrganizationApi organizationApi;
    private OrganizationDataHelper organizationDataHelper;

    public InitializationDataLoader(Context context, OrganizationApi organizationApi, OrganizationDataHelper organizationDataHelper) {
        super(context);
        this.organizationApi = organizationApi;
        this.organizationDataHelper = organizationDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // do nothing
    }

    @Override
    protected void releaseResources(Organization data) {
        // do nothing
    }

    @Override
    public Organization loadInBackground() {
        // A null result skips the save and is returned as is, so the consumer receives null and
        // nothing is cached.
        Organization organization = organizationApi.getOrganization(getContext(), false);
        if (organization != null) {
            organizationDataHelper.saveOrganization(organization, false, getContext());
        }
        return organization;
    }
}
