/*
 * Declares organization operations: app setup that uses a people repository, loading the
 * organization and a user's linked accounts with cache-bypass flags, and clearing saved logins.
 */
package com.elrinix.pco.repositories;

import android.content.Context;

public interface OrganizationRepository {

    void initializeApp(final PeopleRepository peopleRepository, final Context context);

    void getOrganization(final boolean overrideCache, final boolean fromAppInit, final Context context);

    void getLinkedAccounts(final int userId, final boolean skipCache, final Context context);

    void clearSavedLogins(final Context context);

}
