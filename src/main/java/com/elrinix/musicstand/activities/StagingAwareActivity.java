/*
 * Colors the support action bar of activities built on this class: a staging drawable when the
 * staging setting is on, otherwise a dark or light drawable chosen by the dark-mode preference.
 * The activity listens to the default shared preferences from onCreate until onDestroy, so
 * toggling the staging key recolors the bar at once. setupSupportActionBarColor is public so
 * ToolbarSetupDelegate can run it again after installing a Toolbar, because the bar may not exist
 * yet during onCreate.
 */
package com.elrinix.musicstand.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.settings.SettingsUtils;

public class StagingAwareActivity extends BaseMusicStandActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    // Support Action Bar staging flavoring and settings listener

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        PreferenceManager.getDefaultSharedPreferences(this)
            .registerOnSharedPreferenceChangeListener(this);

        super.onCreate(savedInstanceState);

        // If no action bar exists yet, this does nothing; the color is applied later, when a
        // Toolbar is installed.
        setupSupportActionBarColor();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        PreferenceManager.getDefaultSharedPreferences(this)
            .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, String key) {
        // Only the staging key triggers a recolor; other preference changes, dark mode included,
        // are ignored here.
        if (key.equals(getResources().getString(R.string.is_staging_preference_key))) {
            if (getSupportActionBar() != null) {
                // A missing value counts as staging off.
                if (sharedPreferences.getBoolean(key, false)) {
                    getSupportActionBar().setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.action_bar_staging));
                } else {
                    setActionBarColorForMode();
                }
            }
        }
    }

    protected void setActionBarColorForMode() {

        if (getSupportActionBar() != null) {
            // With no stored value, dark mode is assumed and the dark drawable is used.
            boolean dark_mode = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("com.elrinix.musicstand.application.DARK_MODE", true);

            if (dark_mode) {
                getSupportActionBar().setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.action_bar_dark));
            } else {
                getSupportActionBar().setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.action_bar));
            }
        }

    }

    public void setupSupportActionBarColor() {

        if (getSupportActionBar() != null) {
            if(SettingsUtils.isStagingSettingEnabled(this)) {
                getSupportActionBar().setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.action_bar_staging));
            } else {
                setActionBarColorForMode();
            }
        }

    }

}
