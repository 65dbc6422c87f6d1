/*
 * Hosts the audio player screen. It picks a dark or light theme from a shared preference, inflates
 * a container and adds an AudioPlayerFragment to it on first creation only. It passes the
 * metronome-toggle flag from the launching intent to the base activity. Each resume and pause
 * posts a showing or hidden event on the shared bus.
 */
package com.elrinix.musicstand.audioplayer.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.MusicStandKeyEventActivity;
import com.elrinix.musicstand.audioplayer.events.AudioPlayerUIHiddenEvent;
import com.elrinix.musicstand.audioplayer.events.AudioPlayerUIShowingEvent;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

public class AudioPlayerActivity extends MusicStandKeyEventActivity {
    /**
     * Intent extra key read in onCreate; when the extra is absent the flag is false.
     */
    public static String TOGGLE_METRONOME_ALLOWED = "toggle_metronome_allowed";


    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, AudioPlayerActivity.class);
        // With CLEAR_TOP, an existing instance in the task is reused and any activities above it
        // are finished, instead of a second player being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView to take effect; an
        // unset preference counts as dark mode.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("com.elrinix.musicstand.application.DARK_MODE", true)) {
            setTheme(R.style.AudioPlayerStyleDark);
        } else {
            setTheme(R.style.AudioPlayerStyle);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player_container);
        setToggleMetronomeAllowed(getIntent().getBooleanExtra(TOGGLE_METRONOME_ALLOWED, false));
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would create a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.audio_player_container, AudioPlayerFragment.newInstance(), AudioPlayerFragment.TAG);
            ft.commit();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void setupStatusBar() {
        // setStatusBarColor exists only from API 21.
        if (AndroidRuntimeUtils.hasLollipop()) {
            getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.ms_main_action_bar_color_status_dark));
        }
    }

    /**
     * Empty override, so whatever the base class does here does not run for this screen.
     */
    @Override
    protected void setActionBarColorForMode() {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().post(new AudioPlayerUIShowingEvent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().post(new AudioPlayerUIHiddenEvent());
    }

    /**
     * The Up arrow acts exactly like Back rather than navigating to a parent activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        // allow default behavior
        super.onBackPressed();
        return true;
    }

}
