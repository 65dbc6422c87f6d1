/*
 * Immutable event naming the attachment, by id, that was chosen for sharing.
 */
package com.elrinix.musicstand.pageview.pdfoptions.events;

public class ShareSelectedEvent {

    public final String attachmentId;

    public ShareSelectedEvent(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    @Override
    public String toString() {
        return "ShareSelectedEvent{" +
                "attachmentId='" + attachmentId + '\'' +
                '}';
    }
}
