package com.elrinix.musicstand.help;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.BaseMusicStandActivity;

/**
 * Shows the help text, with up navigation back to the screen that opened it.
 */
public class HelpActivity extends BaseMusicStandActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferences sharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(this);

        // A missing preference counts as dark mode, as in the other screens.
        if (sharedPrefs.getBoolean("com.elrinix.musicstand.application.DARK_MODE", true)) {
            setTheme(R.style.MusicStandStyleDark);
        } else {
            setTheme(R.style.MusicStandStyle);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.help_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }
}
