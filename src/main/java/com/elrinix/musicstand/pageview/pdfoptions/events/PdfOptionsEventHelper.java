/*
 * Lets separate components signal and observe a "PDF pages changed" notification through the
 * Android content resolver instead of holding references to each other. Senders call notifyChange
 * on one fixed content URI, and observers registered on that exact URI receive onChange. One
 * shared instance is created on first use through the nested holder class. Each method does
 * nothing when the context is null.
 */
package com.elrinix.musicstand.pageview.pdfoptions.events;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.elrinix.pco.content.PCOContentProvider;

public class PdfOptionsEventHelper {

    /**
     * Built from the provider authority plus a fixed path; here it serves only as a notification
     * key and is never queried.
     */
    private static final Uri PDF_PAGES_CHANGED_EVENT_URI = Uri.parse("content://" + PCOContentProvider.AUTHORITY +
            "/com.elrinix.musicstand.pageview.pdfoptions.events/pdf_pages_changed");

    private static class PdfOptionsEventHelperHolder {
        /**
         * The holder class is initialized only when getInstance first touches it, which is when
         * this instance gets built.
         */
        private static PdfOptionsEventHelper uniqueInstance = new PdfOptionsEventHelper();
        static PdfOptionsEventHelper getUniqueInstance() {
            return uniqueInstance;
        }
    }

    public static final PdfOptionsEventHelper getInstance() {
        return PdfOptionsEventHelperHolder.getUniqueInstance();
    }

    public void registerPdfPagesChangedObserver(Context context,
                                                ContentObserver observer) {
        if (context != null) {
            // notifyForDescendants is false, so only a notification on this exact URI reaches the
            // observer, not one on a longer path.
            context.getContentResolver()
                    .registerContentObserver(PDF_PAGES_CHANGED_EVENT_URI, false, observer);
        }
    }

    public void sendPdfPagesChangedEvent(Context context) {
        if (context != null) {
            // A null observer argument means no registered observer is skipped when the change is
            // delivered.
            context.getContentResolver().notifyChange(PDF_PAGES_CHANGED_EVENT_URI, null);
        }
    }

    public void unregisterPdfPagesChangedObserver(Context context, ContentObserver observer) {
        if (context != null) {
            // Unregistering takes no URI and removes the observer from every URI it was registered
            // on.
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private PdfOptionsEventHelper () {

    }
}
