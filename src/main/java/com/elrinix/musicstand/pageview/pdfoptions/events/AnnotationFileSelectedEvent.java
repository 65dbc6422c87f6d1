/*
 * Immutable record of an annotation file choice: the attachment being viewed, the attachment whose
 * annotations were picked, and an annotation user id. Public final fields are set once in the
 * constructor and read directly.
 */
package com.elrinix.musicstand.pageview.pdfoptions.events;

public class AnnotationFileSelectedEvent {

    public final String currentAttachmentId;
    public final String annotationAttachmentId;
    public final int currentAnnotationUserId;

    public AnnotationFileSelectedEvent(String currentAttachmentId, String annotationAttachmentId, int currentAnnotationUserId) {
        this.currentAttachmentId = currentAttachmentId;
        this.annotationAttachmentId = annotationAttachmentId;
        this.currentAnnotationUserId = currentAnnotationUserId;
    }

    /**
     * Both id strings are wrapped in single quotes and the int is not, so a null id prints as
     * 'null'.
     */
    @Override
    public String toString() {
        return "AnnotationFileSelectedEvent{" +
                "currentAttachmentId='" + currentAttachmentId + '\'' +
                ", annotationAttachmentId='" + annotationAttachmentId + '\'' +
                ", currentAnnotationUserId=" + currentAnnotationUserId +
                '}';
    }
}
