/*
 * Reads and writes the Link-related settings in the app's default SharedPreferences, taking every
 * preference key from a string resource. The enabled, leader-enabled, pause-on-song-change and
 * start/stop-sync keys have ApplicationInfoConstants.APPLICATION_VERSION_CODE appended. Their
 * stored values are therefore kept per value of that constant and read back as false once it
 * changes. The delay and leader-information-confirmed keys have no suffix and carry over. Getters
 * fall back to 0 or false when nothing is stored, and setters persist through apply().
 */
package com.elrinix.musicstand.metronome.link;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.elrinix.ApplicationInfoConstants;
import com.elrinix.musicstand.R;

public class LinkSettingsHelper {

    private SharedPreferences sharedPreferences;
    private Resources resources;

    public LinkSettingsHelper(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        resources = context.getResources();
    }

    private String getLinkLeaderInformationConfirmedKey() {
        return resources.getString(R.string.link_settings_link_leader_information_confirmed_key);
    }

    /**
     * Static factory, so callers can get the settings screen without creating this helper.
     */
    public static Fragment getLinkSettingsFragment() {
        return LinkSettingsFragment.newInstance();
    }

    /**
     * Suffix for the versioned keys; changing this constant leaves the values stored under the old
     * keys unread.
     */
    private String getVersionInfo() {
        return ApplicationInfoConstants.APPLICATION_VERSION_CODE;
    }

    public String getLinkDelayKey() {
        return resources.getString(R.string.link_settings_delay_key);
    }

    public int getLinkDelaySetting() {
        return sharedPreferences.getInt(getLinkDelayKey(), 0);
    }

    public String getLinkEnabledKey() {
        return resources.getString(R.string.link_settings_enabled_key) + getVersionInfo();
    }

    public boolean getLinkEnabledSetting() {
        return sharedPreferences.getBoolean(getLinkEnabledKey(), false);
    }

    public String getLinkLeaderEnabledKey() {
        return resources.getString(R.string.link_settings_leader_enabled_key) + getVersionInfo();
    }

    public boolean getLinkLeaderEnabledSetting() {
        return sharedPreferences.getBoolean(getLinkLeaderEnabledKey(), false);
    }

    public boolean getLinkLeaderInformationConfirmed() {
        return sharedPreferences.getBoolean(getLinkLeaderInformationConfirmedKey(), false);
    }

    public String getLinkPauseOnSongChangeEnabledKey() {
        return resources.getString(R.string.link_settings_pause_on_song_change_enabled_key) + getVersionInfo();
    }

    public boolean getLinkPauseOnSongChangeEnabledSetting() {
        return sharedPreferences.getBoolean(getLinkPauseOnSongChangeEnabledKey(), false);
    }

    public String getLinkStartStopSyncEnabledKey() {
        return resources.getString(R.string.link_settings_start_stop_sync_enabled_key) + getVersionInfo();
    }

    public boolean getLinkStartStopSyncEnabledSetting() {
        return sharedPreferences.getBoolean(getLinkStartStopSyncEnabledKey(), false);
    }

    /**
     * Values outside -500..500 are dropped silently and the previous delay stays stored, so
     * setting 600 changes nothing and the getter still returns the old value, or 0 if none was
     * ever saved.
     */
    public void setLinkDelaySetting(int delaySetting) {
        if (delaySetting >= -500 && delaySetting <= 500) {
            sharedPreferences.edit().putInt(getLinkDelayKey(), delaySetting).apply();
        }
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getter called right after sees the new value.
     */
    public void setLinkEnabledSetting(boolean enabledSetting) {
        sharedPreferences.edit().putBoolean(getLinkEnabledKey(), enabledSetting).apply();
    }

    public void setLinkLeaderEnabledSetting(boolean enabledSetting) {
        sharedPreferences.edit().putBoolean(getLinkLeaderEnabledKey(), enabledSetting).apply();
    }

    public void setLinkLeaderInformationConfirmed(boolean confirmedSetting) {
        sharedPreferences.edit().putBoolean(getLinkLeaderInformationConfirmedKey(), confirmedSetting).apply();
    }

    public void setLinkPauseOnSongChangeEnabledSetting(boolean enabledSetting) {
        sharedPreferences.edit().putBoolean(getLinkPauseOnSongChangeEnabledKey(), enabledSetting).apply();
    }

    public void setLinkStartStopSyncEnabledSetting(boolean enabledSetting) {
        sharedPreferences.edit().putBoolean(getLinkStartStopSyncEnabledKey(), enabledSetting).apply();
    }
}
