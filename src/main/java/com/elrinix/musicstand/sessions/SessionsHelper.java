package com.elrinix.musicstand.sessions;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stores the current plan and service type ids in default shared preferences. -1 means nothing has
 * been saved.
 */
public class SessionsHelper {

    public static final String PLAN_ID_KEY = "com.elrinix.musicstand.sessions.current_plan_id";
    public static final String SERVICE_TYPE_ID_KEY = "com.elrinix.musicstand.sessions.current_service_type_id";

    /* * * * * * * * *
     * PLAN ID
     * * * * * * * * */

    /**
     * Saves the current planId that is being used in sessions stuff
     * to shared preferences
     * @param c to use preferences from
     * @param planId to save
     */
    public static synchronized void saveCurrentPlanId(Context c, int planId){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(PLAN_ID_KEY, planId);
        // commit writes synchronously on the calling thread before returning.
        edit.commit();
    }

    /**
     * Returns the user's current plan id
     * @param c to use preferences from
     * @return the plan id or -1 if not set
     */
    public static int getCurrentPlanId(Context c){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        // -1 doubles as the unset marker, so a saved -1 cannot be told apart from no value.
        int planId = sp.getInt(PLAN_ID_KEY, -1);
        return planId;
    }

    /* * * * * * * * * * *
     * SERVICE TYPE ID
     * * * * * * * * * * */

    /**
     * Saves the current Service Type Id that is being used in sessions stuff
     * to shared preferences
     * @param c context to use preferences from
     * @param serviceTypeId to save
     */
    public static synchronized void saveCurrentServiceTypeId(
            Context c, int serviceTypeId){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(SERVICE_TYPE_ID_KEY, serviceTypeId);
        edit.commit();
    }

    /**
     * Returns the user's current service type id
     * @param c context to use preferences from
     * @return the service type id or -1 if not set
     */
    public static int getCurrentServiceTypeId(Context c){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        int serviceTypeId = sp.getInt(SERVICE_TYPE_ID_KEY, -1);
        return serviceTypeId;
    }
}
