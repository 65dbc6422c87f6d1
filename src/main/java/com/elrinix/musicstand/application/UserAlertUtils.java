/*
 * Supplies alert-dialog theme resource IDs and shows long toasts. The theme choice comes from a
 * dark-mode flag in the default shared preferences. Both showUserAlert variants build the same
 * message, and one of them also positions the toast.
 */
package com.elrinix.musicstand.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.elrinix.musicstand.R;

public class UserAlertUtils {

    public static int getDefaultAlertDialogThemeResourceId() {
        return R.style.MusicStandDefaultAlertDialogStandaloneTheme;
    }

    public static int getDefaultAlertDialogThemeDarkResourceId() {
        return R.style.MusicStandDefaultAlertDialogStandaloneThemeDark;
    }

    public static int getAlertDialogThemeResourceId(Context context) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference counts as dark mode, so the dark theme applies until the flag is
        // stored as false.
        boolean isDarkModeEnabled = sharedPreferences.getBoolean("com.elrinix.musicstand.application.DARK_MODE",
                true);
        if (isDarkModeEnabled) {
            return R.style.MusicStandDefaultAlertDialogStandaloneThemeDark;
        }
        return R.style.MusicStandDefaultAlertDialogStandaloneTheme;
    }

    public static void showUserAlert(Context context, String title, String detailMessage) {
        // For example, title "Sync failed" with detail "timeout" shows "Sync failed: timeout",
        // while a null detail shows the title alone.
        Toast toast = Toast.makeText(context, title + (detailMessage != null ? ": " + detailMessage : ""), Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showUserAlert(Context context, String title, String detailMessage, int gravity) {
        Toast toast = Toast.makeText(context, title + (detailMessage != null ? ": " + detailMessage : ""), Toast.LENGTH_LONG);
        // Zero x and y offsets place the toast exactly at the position the gravity gives.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
