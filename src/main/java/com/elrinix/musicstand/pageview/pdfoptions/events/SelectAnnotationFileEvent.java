/*
 * Immutable event holding the viewed attachment id, the current annotation attachment id and the
 * current annotation user id. It has the same shape as AnnotationFileSelectedEvent, but its second
 * field is named currentAnnotationAttachmentId; only the class type tells the two apart.
 */
package com.elrinix.musicstand.pageview.pdfoptions.events;

public class SelectAnnotationFileEvent {

    public final String currentAttachmentId;
    public final String currentAnnotationAttachmentId;
    public final int currentAnnotationUserId;

    public SelectAnnotationFileEvent(String currentAttachmentId, String currentAnnotationAttachmentId, int currentAnnotationUserId) {
        this.currentAttachmentId = currentAttachmentId;
        this.currentAnnotationAttachmentId = currentAnnotationAttachmentId;
        this.currentAnnotationUserId = currentAnnotationUserId;
    }

    @Override
    public String toString() {
        // Quotes both id strings; the user id prints bare.
        return "SelectAnnotationFileEvent{" +
                "currentAttachmentId='" + currentAttachmentId + '\'' +
                ", currentAnnotationAttachmentId='" + currentAnnotationAttachmentId + '\'' +
                ", currentAnnotationUserId=" + currentAnnotationUserId +
                '}';
    }
}
