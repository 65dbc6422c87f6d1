/*
 * Applies the dark or light settings theme from the default shared preferences, choosing dark when
 * the preference is unset. setTheme runs before super.onCreate so the chosen theme is in place
 * before any view is built.
 */
package com.elrinix.musicstand.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.elrinix.musicstand.R;

public abstract class BaseSettingsActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseSettingsActivity.this);

        boolean themeToggleValue = sharedPreferences.getBoolean("com.elrinix.musicstand.application.DARK_MODE", true);
        if (themeToggleValue) {
            setTheme(R.style.MusicStandSettingsThemeDark);
        } else {
            setTheme(R.style.MusicStandSettingsTheme);
        }
        super.onCreate(savedInstanceState);
    }

}
