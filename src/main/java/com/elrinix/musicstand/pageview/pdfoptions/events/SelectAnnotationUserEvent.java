/*
 * Immutable event holding the viewed attachment id, an annotation attachment id and the current
 * annotation user id. Its field names and types match AnnotationFileSelectedEvent exactly, so a
 * receiver can tell the two apart only by class.
 */
package com.elrinix.musicstand.pageview.pdfoptions.events;

public class SelectAnnotationUserEvent {

    public final String currentAttachmentId;
    public final String annotationAttachmentId;
    public final int currentAnnotationUserId;

    public SelectAnnotationUserEvent(String currentAttachmentId, String annotationAttachmentId, int currentAnnotationUserId) {
        this.currentAttachmentId = currentAttachmentId;
        this.annotationAttachmentId = annotationAttachmentId;
        this.currentAnnotationUserId = currentAnnotationUserId;
    }

    @Override
    public String toString() {
        return "SelectAnnotationUserEvent{" +
                "currentAttachmentId='" + currentAttachmentId + '\'' +
                ", annotationAttachmentId='" + annotationAttachmentId + '\'' +
                ", currentAnnotationUserId=" + currentAnnotationUserId +
                '}';
    }
}
