/*
 * Settings screen that sets its layout and title and hosts the keyboard pedal mapping fragment in
 * its container. The fragment is added only on first creation, because after recreation the
 * fragment manager restores the existing one, and adding it again would stack a duplicate.
 */
package com.elrinix.musicstand.settings;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.musicstand.R;

public class KeyboardPedalInputActivity extends BaseSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keyboard_pedal_input);
        getSupportActionBar().setTitle(getString(R.string.keyboard_pedal_input_title));
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.keyboard_pedal_input_container, KeyboardPedalInputFragment.newInstance());
            transaction.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
