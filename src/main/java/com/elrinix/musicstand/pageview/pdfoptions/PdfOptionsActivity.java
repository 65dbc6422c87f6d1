/*
 * Shows the PDF options screen as a full activity. It picks a dark or light fixed-dialog theme
 * from the shared preference, inflates the options layout, and on first creation places a
 * PdfOptionsParentFragment built from the intent's plan, plan item, attachment, song and
 * arrangement extras. The activity registers itself on its own ScopedBus and finishes when a
 * ClosePdfOptionsEvent is delivered through it. The bus is paused and resumed along with the
 * activity.
 */
package com.elrinix.musicstand.pageview.pdfoptions;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.BaseMusicStandActivity;
import com.elrinix.musicstand.application.ScopedBus;
import com.elrinix.musicstand.pageview.pdfoptions.events.ClosePdfOptionsEvent;

import com.squareup.otto.Subscribe;

public class PdfOptionsActivity extends BaseMusicStandActivity {

    /**
     * Bus owned by this activity. It is registered at the end of onCreate and is paused and
     * resumed in onPause and onResume.
     */
    private final ScopedBus scopedBus = new ScopedBus();

    /**
     * Closing the options from any level ends the whole activity rather than popping a fragment.
     */
    @Subscribe
    public void onClosePdfOptions(ClosePdfOptionsEvent event) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The default is true, so the dark theme is used when the preference has never been
        // written.
        boolean isDarkTheme = sharedPreferences.getBoolean("com.elrinix.musicstand.application.DARK_MODE", true);
        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // would not pick it up.
        if (isDarkTheme) {
            setTheme(R.style.MusicStandFixedDialogStyleActivityDark);
        } else {
            setTheme(R.style.MusicStandFixedDialogStyleActivity);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_options_main);

        // An absent int extra comes back as -1 and an absent attachment id as null, and these
        // values are passed on to the fragment unchanged.
        int planId = getIntent().getIntExtra(PdfOptionsParentFragment.PLAN_ID, -1);
        int planItemId = getIntent().getIntExtra(PdfOptionsParentFragment.PLAN_ITEM_ID, -1);
        String currentAttachmentId = getIntent().getStringExtra(PdfOptionsParentFragment.CURRENT_ATTACHMENT_ID);
        int songId = getIntent().getIntExtra(PdfOptionsParentFragment.SONG_ID, -1);
        int arrangementId = getIntent().getIntExtra(PdfOptionsParentFragment.ARRANGEMENT_ID, -1);

        // After recreation the fragment manager restores the existing parent fragment, so
        // replacing it again would discard its restored state.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.pdf_options_parent_container,
                    PdfOptionsParentFragment.newInstance(planId, planItemId, currentAttachmentId, songId, arrangementId));
            fragmentTransaction.commit();
        }
        scopedBus.register(this);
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
    public void onPause() {
        super.onPause();
        // Pausing the bus here is the counterpart of resumed() in onResume.
        scopedBus.paused();
    }

    @Override
    public void onResume() {
        super.onResume();
        scopedBus.resumed();
    }

}
