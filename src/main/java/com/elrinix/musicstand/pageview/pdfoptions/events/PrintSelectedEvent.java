/*
 * Immutable event naming the attachment, by id, that was chosen for printing.
 */
package com.elrinix.musicstand.pageview.pdfoptions.events;

public class PrintSelectedEvent {

    public final String attachmentId;

    public PrintSelectedEvent(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    @Override
    public String toString() {
        return "PrintSelectedEvent{" +
                "attachmentId='" + attachmentId + '\'' +
                '}';
    }
}
