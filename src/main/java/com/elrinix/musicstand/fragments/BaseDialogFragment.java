/*
 * Dialog fragment base that, when a subclass opts in, sizes its dialog on each resume to a share
 * of screen height, keeping the current width, and centers it.
 */
package com.elrinix.musicstand.fragments;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {

    /**
     * Share of screen height used when the screen is taller than wide.
     */
    private static float DEFAULT_DIALOG_FIXED_HEIGHT_MAJOR = 0.60f;
    private static float DEFAULT_DIALOG_FIXED_HEIGHT_MINOR = 0.90f;

    private boolean hasFixedHeight = false;

    @Override
    public void onResume() {
        super.onResume();
        if(hasFixedHeight) {
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams windowParams = window.getAttributes();
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int height = metrics.heightPixels;
                int width = metrics.widthPixels;
                int heightValue = (int)(height * DEFAULT_DIALOG_FIXED_HEIGHT_MAJOR);

                // Square screens land here too: at 1920 by 1080 landscape, 1080 * 0.90 gives 972
                // pixels.
                if(width >= height) {
                  // Landscape mode
                    heightValue = (int)(height * DEFAULT_DIALOG_FIXED_HEIGHT_MINOR);
                }

                // note here the height ends up being 60% in portrait mode
                // and 90% in landscape mode

                window.setLayout(windowParams.width, heightValue);
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Takes effect at the next onResume, the only place the flag is read.
     */
    protected void setHasFixedHeight(boolean hasFixedHeight) {
        this.hasFixedHeight = hasFixedHeight;
    }
}
