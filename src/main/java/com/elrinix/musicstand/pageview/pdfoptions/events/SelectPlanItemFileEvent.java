/*
 * Immutable event naming one selected attachment by id, with a toString that shows that id in
 * quotes.
 */
package com.elrinix.musicstand.pageview.pdfoptions.events;

public class SelectPlanItemFileEvent {
    /**
     * May be null; the constructor stores whatever it is given without checking.
     */
    public final String selectedAttachmentId;

    public SelectPlanItemFileEvent(String selectedAttachmentId) {
        this.selectedAttachmentId = selectedAttachmentId;
    }

    @Override
    public String toString() {
        return "SelectPlanItemFileEvent{" +
                "selectedAttachmentId='" + selectedAttachmentId + '\'' +
                '}';
    }
}
