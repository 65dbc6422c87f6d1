/*
 * Hosts the cached audio files list by setting the layout and action bar title, then placing one
 * list fragment in the container.
 */
package com.elrinix.musicstand.settings;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.musicstand.R;

public class CachedAudioFilesActivity extends BaseSettingsActivity
{

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cached_audio_files);

        getSupportActionBar().setTitle(getString(R.string.cached_audio_files_title));

        // On recreation the fragment manager restores the existing fragment, so adding it only on
        // a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.cached_audio_files_container, CachedAudioFilesFragment.newInstance());
            ft.commit();
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

}
