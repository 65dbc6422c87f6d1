/*
 * Static front for the what's-new feature: every call delegates to one fixed processor instance.
 * The viewed flag lives in default shared preferences under a key made of a string-resource prefix
 * followed by the processor's version. Because the version is part of the key, a processor with a
 * new version starts with the flag unset.
 */
package com.elrinix.musicstand.whatsnew;

import android.content.Context;
import android.preference.PreferenceManager;

import com.elrinix.musicstand.R;

public class WhatsNewUtils {

    /**
     * Created when the class loads; every static method below goes through this single instance.
     */
    private static final WhatsNewProcessor whatsNewProcessor = new WhatsNewProcessor_4_4_3();

    public static String generateWhatsNewUrl(Context context) {
        return whatsNewProcessor.generateWhatsNewUrl(context);
    }

    // TODO: Keep track of current whats-new & whether viewed
    //       Use shared prefs for now
    public static boolean getCurrentWhatsNewViewed(Context c) {
        // Returns false until setCurrentWhatsNewViewed has run for the same processor version.
        return PreferenceManager.getDefaultSharedPreferences(c)
                .getBoolean(c.getString(R.string.whats_new_viewed_key_prefix) + whatsNewProcessor.getCurrentWhatsNewVersion(),
                        false);
    }

    public static void processAction(Context context, String whatsNewActionProcessorKey) {
        whatsNewProcessor.processAction(context, whatsNewActionProcessorKey);
    }

    public static void processSkip(Context context) {
        whatsNewProcessor.processSkip(context);
    }

    public static void processStateChange(Context context, String whatsNewStateChangeProcessorKey) {
        whatsNewProcessor.processStateChange(context, whatsNewStateChangeProcessorKey);
    }

    public static void setCurrentWhatsNewViewed(Context c) {
        // apply() writes to disk asynchronously, but the in-memory value is visible to the next
        // getCurrentWhatsNewViewed at once.
        PreferenceManager.getDefaultSharedPreferences(c)
                .edit()
                .putBoolean(c.getString(R.string.whats_new_viewed_key_prefix) + whatsNewProcessor.getCurrentWhatsNewVersion(),
                        true)
                .apply();
    }

    public static boolean shouldShowWhatsNew(Context context) {
        return whatsNewProcessor.shouldShowWhatsNew(context);
    }


}
