/*
 * Settings screen that sets its layout and title and hosts the saved plans fragment in its
 * container. The fragment is added only when there is no saved state, because the fragment manager
 * restores the existing fragment on recreation and adding it again would duplicate it.
 */
package com.elrinix.musicstand.settings;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.musicstand.R;

public class SavedPlansActivity extends BaseSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_plans);
        getSupportActionBar().setTitle(getString(R.string.saved_plans_title));
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.saved_plans_container, SavedPlansFragment.newInstance());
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
