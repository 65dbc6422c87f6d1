/*
 * Hosts the settings screen. It titles the support action bar, enables the up arrow, and adds the
 * settings fragment only on first creation, because a restored fragment manager already holds it.
 * Up navigation acts as back.
 */
package com.elrinix.musicstand.settings;

import android.os.Bundle;

import com.elrinix.musicstand.R;

public class SettingsActivity
        extends BaseSettingsActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getSupportActionBar().setTitle(getString(R.string.settings_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (bundle == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();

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

    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }


}
