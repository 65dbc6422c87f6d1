/*
 * Installs a Toolbar as an activity's support action bar, then applies staging-aware coloring when
 * the activity supports it.
 */
package com.elrinix.musicstand.activities;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ToolbarSetupDelegate {


    private ToolbarSetupDelegate() {
    }

    public static ToolbarSetupDelegate create() {
        return new ToolbarSetupDelegate();
    }

    public void setupActionBar(View contentView, AppCompatActivity context) {

        if (contentView != null && contentView instanceof Toolbar) {

            // An existing action bar is kept, so repeated calls never replace it.
            if (context.getSupportActionBar() == null) {

                context.setSupportActionBar((Toolbar)contentView);

                // Coloring must follow setSupportActionBar, because before it the bar was null and
                // coloring would be skipped.
                if (context instanceof StagingAwareActivity) {
                    ((StagingAwareActivity)context).setupSupportActionBarColor();
                }

            }

        }

    }


}
