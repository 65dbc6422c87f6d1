/*
 * Static readers and writers for app settings in the default SharedPreferences, each keyed by a
 * string resource. Unset display flags fall back to defaults held in boolean resources, and the
 * staging flag falls back to false.
 */
package com.elrinix.musicstand.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elrinix.musicstand.R;

public class SettingsUtils {

    /**
     * Each getter fetches the store and resolves its key and default on every call, so nothing is
     * cached here.
     */
    public static boolean isShowItemDescriptionsEnabled(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getResources().getString(R.string.settings_show_item_descriptions_key),
                context.getResources().getBoolean(R.bool.default_show_item_descriptions_value));
    }

    public static boolean isAllowPlanScreenToSleep(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getResources().getString(R.string.settings_allow_plan_screen_to_sleep_key),
                context.getResources().getBoolean(R.bool.default_allow_plan_screen_to_sleep_value));
    }

    public static boolean isShowNextItemPreviewEnabled(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getResources().getString(R.string.settings_show_next_item_preview_key),
                context.getResources().getBoolean(R.bool.default_show_next_item_preview_value));
    }

    public static boolean isShowKeyForCurrentItemEnabled(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getResources().getString(R.string.settings_show_key_for_current_item_key),
                context.getResources().getBoolean(R.bool.default_show_key_for_current_item_value));
    }

    /**
     * Unlike the display flags, the default here is a literal false, so staging is off until
     * something writes it.
     */
    public static boolean isStagingSettingEnabled(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getResources().getString(R.string.is_staging_preference_key), false);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after this sees false.
     */
    public static void disableStagingSetting(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        preferences
                .edit()
                .putBoolean(context.getResources().getString(R.string.is_staging_preference_key), false)
                .apply();
    }

    /**
     * Writes only the flag; SettingsFragment schedules the toggle alarm separately.
     */
    public static void enableStagingSetting(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        preferences
                .edit()
                .putBoolean(context.getResources().getString(R.string.is_staging_preference_key), true)
                .apply();
    }
}
