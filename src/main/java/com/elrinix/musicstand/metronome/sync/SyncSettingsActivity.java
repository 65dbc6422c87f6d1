/*
 * Shows the Link settings fragment as the whole content of this screen, with a dark action bar and
 * status bar.
 */
package com.elrinix.musicstand.metronome.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.StagingAwareActivity;
import com.elrinix.musicstand.metronome.link.LinkSettingsHelper;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

/**
 * Screen for managing Link sync settings
 */
public class SyncSettingsActivity extends StagingAwareActivity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, SyncSettingsActivity.class);
        // If this activity is already in the task, REORDER_TO_FRONT brings that instance forward
        // rather than stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(getString(R.string.metronome_sync_settings_title));
        FragmentManager fm = getSupportFragmentManager();
        // The fragment replaces whatever fills android.R.id.content, and the transaction is not
        // added to the back stack.
        fm.beginTransaction().replace(android.R.id.content, LinkSettingsHelper.getLinkSettingsFragment()).commit();
    }

    @Override
    protected void setActionBarColorForMode() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.action_bar_dark));
        }
    }

    @Override
    protected void setupStatusBar() {
        // Window.setStatusBarColor exists only from API 21 (Lollipop), which is why the call is
        // guarded.
        if (AndroidRuntimeUtils.hasLollipop()) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ms_main_action_bar_color_status_dark));
        }
    }
}
