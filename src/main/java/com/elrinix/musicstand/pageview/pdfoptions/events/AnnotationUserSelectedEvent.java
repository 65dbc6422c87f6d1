/*
 * Immutable record of an annotation user choice: the viewed attachment, the attachment holding the
 * annotations, the chosen user's id and that annotation's update time. Every field is public,
 * final and assigned only by the constructor.
 */
package com.elrinix.musicstand.pageview.pdfoptions.events;

public class AnnotationUserSelectedEvent {

    public final String currentAttachmentId;
    public final String annotationAttachmentId;
    public final int annotationUserId;
    /**
     * Kept as the raw string it was given; nothing here parses or checks its format.
     */
    public final String annotationUpdatedAt;

    public AnnotationUserSelectedEvent(String currentAttachmentId, String annotationAttachmentId, int annotationUserId, String annotationUpdatedAt) {
        this.currentAttachmentId = currentAttachmentId;
        this.annotationAttachmentId = annotationAttachmentId;
        this.annotationUserId = annotationUserId;
        this.annotationUpdatedAt = annotationUpdatedAt;
    }

    /**
     * Quotes the three string fields but not the int user id.
     */
    @Override
    public String toString() {
        return "AnnotationUserSelectedEvent{" +
                "currentAttachmentId='" + currentAttachmentId + '\'' +
                ", annotationAttachmentId='" + annotationAttachmentId + '\'' +
                ", annotationUserId=" + annotationUserId +
                ", annotationUpdatedAt='" + annotationUpdatedAt + '\'' +
                '}';
    }
}
