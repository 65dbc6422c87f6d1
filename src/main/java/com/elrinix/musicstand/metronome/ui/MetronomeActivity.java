package com.elrinix.musicstand.metronome.ui;

import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.MusicStandKeyEventActivity;

/**
 * Full screen metronome: hosts FullMetronomeFragment and hands back presses to it.
 */
public class MetronomeActivity extends MusicStandKeyEventActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("com.elrinix.musicstand.application.DARK_MODE", true)) {
            setTheme(R.style.MusicStandStyleDark);
        } else {
            setTheme(R.style.MusicStandStyle);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.metronome_container);
        setToggleMetronomeAllowed(true);
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.metronome_activity_container, FullMetronomeFragment.newInstance(), FullMetronomeFragment.TAG);
            ft.commit();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The fragment first steps back from a settings page to its main page; only then does the
     * activity close.
     */
    @Override
    public void onBackPressed() {
        FullMetronomeFragment fragment = (FullMetronomeFragment) getSupportFragmentManager().findFragmentByTag(FullMetronomeFragment.TAG);
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up leaves the screen at once, without stepping back through the fragment's pages.
        super.onBackPressed();
        return true;
    }

}
