/*
 * Event carrying a whole Attachment object rather than an id, so the receiver gets the same
 * reference the sender held; toString relies on Attachment's own toString.
 */
package com.elrinix.musicstand.pageview.pdfoptions.events;

import com.elrinix.pco.models.Attachment;

public class ReorderPagesEvent {

    public final Attachment attachment;

    public ReorderPagesEvent(Attachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public String toString() {
        return "ReorderPagesEvent{" +
                "attachment=" + attachment +
                '}';
    }
}
