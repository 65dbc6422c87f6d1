/*
 * Stores and reads the current plan id and current arrangement id in the app's default
 * SharedPreferences. Each getter returns -1 when the context is null or nothing has been saved.
 * Each saver writes the value and then notifies the matching content URI, so loaders and LiveData
 * that watch it reload.
 */
package com.elrinix.musicstand.persistence.currentvalues;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences-backed helper for getting/saving
 * current plan id and current arrangement id
 */
public class SharedPreferencesCurrentValuesDataHelper implements CurrentValuesDataHelper {

    /**
     * Fully qualified key strings, so these entries do not clash with other keys in the shared
     * default preferences file.
     */
    private static final String PREFS_CURRENT_PLAN_ID =
                "com.elrinix.musicstand.persistence.currentvalues.current_plan_id";
    private static final String PREFS_CURRENT_ARRANGEMENT_ID =
                "com.elrinix.musicstand.persistence.currentvalues.current_arrangement_id";

    @Override
    public int getCurrentArrangementId(Context context) {
        // -1 is both the result for a null context and the default passed to getInt, so callers
        // cannot tell "no context" apart from "never saved".
        int arrangementId = -1;
        if (context != null) {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
            arrangementId = p.getInt(PREFS_CURRENT_ARRANGEMENT_ID, arrangementId);
        }
        return arrangementId;
    }

    @Override
    public int getCurrentPlanId(Context context) {
        int planId = -1;
        if (context != null) {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
            planId = p.getInt(PREFS_CURRENT_PLAN_ID, planId);
        }
        return planId;
    }

    @Override
    public void saveCurrentArrangementId(int arrangementId, Context context) {
        // With a null context the call does nothing, and no change notification is sent.
        if (context != null) {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = p.edit();
            editor.putInt(PREFS_CURRENT_ARRANGEMENT_ID, arrangementId);
            // apply updates the in-memory preferences at once and writes to disk later, so
            // observers woken by the next line already read the new id.
            editor.apply();
            context.getContentResolver().notifyChange(CurrentValuesDataHelper.CURRENT_ARRANGEMENT_ID_CONTENT_URI, null);
        }
    }

    @Override
    public void saveCurrentPlanId(int planId, Context context) {
        if (context != null) {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = p.edit();
            editor.putInt(PREFS_CURRENT_PLAN_ID, planId);
            editor.apply();
            // Observers such as CurrentPlanLoader register on this URI without descendants, so
            // only this exact URI wakes them.
            context.getContentResolver().notifyChange(CurrentValuesDataHelper.CURRENT_PLAN_ID_CONTENT_URI, null);
        }
    }

}
