/*
 * Reads and writes the metronome latency state and the small-metronome visibility flag in the
 * app's default SharedPreferences, using keys taken from string resources. The
 * show-small-metronome key has the application version code appended, so a stored choice applies
 * only to the version code that wrote it and reads as false after that code changes. The public
 * key getters let other code refer to the same entries.
 */
package com.elrinix.musicstand.metronome;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.elrinix.ApplicationInfoConstants;
import com.elrinix.musicstand.R;

public class MetronomeSettingsHelper {

    private Resources resources;
    private SharedPreferences sharedPreferences;

    public MetronomeSettingsHelper(Context context) {
        // Both are fetched once here; each key lookup still goes through resources on every call.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        resources = context.getResources();
    }

    private String getLatencyInitializedKey() {
        return resources.getString(R.string.metronome_settings_latency_initialized_key);
    }

    private String getVersionInfo() {
        return ApplicationInfoConstants.APPLICATION_VERSION_CODE;
    }

    public boolean getLatencyCheckRunning() {
        return sharedPreferences.getBoolean(getLatencyCheckRunningKey(), false);
    }

    public String getLatencyCheckRunningKey() {
        return resources.getString(R.string.metronome_settings_latency_check_running_key);
    }

    public boolean getLatencyInitialized() {
        return sharedPreferences.getBoolean(getLatencyInitializedKey(), false);
    }

    public int getLatencySetting() {
        // This is zero when no latency has been stored.
        return sharedPreferences.getInt(getLatencySettingKey(), 0);
    }

    public String getLatencySettingKey() {
        return resources.getString(R.string.metronome_settings_latency_setting_key);
    }

    public boolean getShowSmallMetronomePreference() {
        return sharedPreferences.getBoolean(getShowSmallMetronomePreferenceKey(), false);
    }

    public String getShowSmallMetronomePreferenceKey() {
        // For example, a version code of 42 makes the key the resource string followed by 42.
        return resources.getString(R.string.show_small_metronome_preference_key) + getVersionInfo();
    }

    public void setLatencyCheckRunning(boolean latencyCheckRunning) {
        // apply() updates the in-memory value at once and persists asynchronously.
        sharedPreferences.edit().putBoolean(getLatencyCheckRunningKey(), latencyCheckRunning).apply();
    }

    public void setLatencyInitialized(boolean latencyInitialized) {
        sharedPreferences.edit().putBoolean(getLatencyInitializedKey(), latencyInitialized).apply();
    }

    public void setLatencySetting(int latencySetting) {
        sharedPreferences.edit().putInt(getLatencySettingKey(), latencySetting).apply();
    }

    public void setShowSmallMetronomePreference(boolean show) {
        sharedPreferences.edit().putBoolean(getShowSmallMetronomePreferenceKey(), show).apply();
    }

}
