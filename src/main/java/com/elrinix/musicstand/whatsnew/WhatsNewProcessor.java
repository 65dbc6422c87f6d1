/*
 * Contract for one version's what's-new handling: building the page URL, deciding whether to show
 * it, and reacting to callbacks from the page.
 */
package com.elrinix.musicstand.whatsnew;

import android.content.Context;

public interface WhatsNewProcessor {
    public abstract String generateWhatsNewUrl(Context context);

    public abstract boolean shouldShowWhatsNew(Context context);

    /**
     * WhatsNewUtils also uses this string as the suffix of the viewed-flag preference key.
     */
    String getCurrentWhatsNewVersion();

    void processSkip(Context context);

    void processAction(Context context, String whatsNewActionProcessorKey);

    void processStateChange(Context context, String whatsNewStateChangeProcessorKey);
}
