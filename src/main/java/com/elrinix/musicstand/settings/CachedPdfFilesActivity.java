/*
 * Hosts the cached PDF files list by setting the layout and action bar title, then placing one
 * list fragment in its container.
 */
package com.elrinix.musicstand.settings;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.musicstand.R;

public class CachedPdfFilesActivity extends BaseSettingsActivity
{

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cached_pdf_files);

        getSupportActionBar().setTitle(getString(R.string.cached_pdf_files_title));

        // Only a fresh start adds the fragment; after recreation the fragment manager restores it,
        // which avoids a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.cached_pdf_files_container, CachedPdfFilesFragment.newInstance());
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
