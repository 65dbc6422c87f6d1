package com.elrinix.pco.repositories;

import android.content.Context;

/**
 * Person-related loading and updates. Every method returns void, so callers observe results
 * through what the implementation stores, not through a return value.
 */
public interface PeopleRepository {

    /**
     * @param shouldFetch Flag indicating whether or not fresh data should be retrieved
     *
     * @param loggedInPersonId the id of the currently logged in user
     * @param personId the id of the person for which the details are to be obtained
     * @param getCustomFields flag indicating the custom fields data should be retrieved
     * @param processEvenIfNoChange if <code>true</code> processing after the initial retrieval of the
     *                              data from the server will happen even if there was not a net change
     */
    void getPerson(boolean shouldFetch, int loggedInPersonId, int personId, boolean getCustomFields, boolean processEvenIfNoChange, boolean includeAdditionalData, Context context);

    /**
     * Set the last login for the current person and organization
     */
    void updateLastLogin(Context context);

    void getCarriers(boolean shouldFetch , Context context);

    /**
     * initializeApp passes the current person's id here.
     */
    void getAvailableSignups(int personId, Context context);

    void getPersonAvailabilitiesCombined(boolean shouldFetch , int personId, Context context);

}
