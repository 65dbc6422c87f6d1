/*
 * Performs start-up loading on a background thread. It fetches the organization, and only when it
 * exists and isMusicStandEnabled is true does it cache it, fetch the signed-in person, cache that
 * person and clear the ids held by SessionIdGenerator. The organization is returned in every case,
 * so the consumer can inspect the flag itself. Nothing is observed or released.
 */
package com.elrinix.musicstand.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.musicstand.sessions.SessionIdGenerator;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.people.Person;

public class InitializationLoader extends AsyncTaskLoaderBase<Organization> {

    private OrganizationApi organizationApi;
    private PeopleApi peopleApi;

    private OrganizationDataHelper organizationDataHelper;
    private PeopleDataHelper peopleDataHelper;

    public InitializationLoader(Context context, OrganizationApi organizationApi, PeopleApi peopleApi, OrganizationDataHelper organizationDataHelper, PeopleDataHelper peopleDataHelper) {
        super(context);
        this.organizationApi = organizationApi;
        this.peopleApi = peopleApi;
        this.organizationDataHelper = organizationDataHelper;
        this.peopleDataHelper = peopleDataHelper;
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
        Organization organization = organizationApi.getOrganization(getContext(), false);
        // A disabled organization is returned without being cached, and the person is not fetched.
        if (organization != null && organization.isMusicStandEnabled()) {
            organizationDataHelper.saveOrganization(organization, false, getContext());
            Person person = peopleApi.getMe(getContext());
            if (person != null) {
                peopleDataHelper.saveCurrentPerson(getContext(), person);
                // The ids are cleared only after a person was saved; a null person leaves them
                // untouched.
                SessionIdGenerator.clearIds();
            }
        }
        return organization;
    }

}
