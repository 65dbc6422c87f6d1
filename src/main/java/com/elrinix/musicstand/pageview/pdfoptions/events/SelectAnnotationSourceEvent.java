/*
 * Immutable value object carrying the attachment being viewed, the attachment and user whose
 * annotations are chosen as the source, and whether a source-file picker should be shown; toString
 * prints all four fields.
 */
package com.elrinix.musicstand.pageview.pdfoptions.events;

public class SelectAnnotationSourceEvent {

    public final String currentAttachmentId;
    public final String annotationAttachmentId;
    /**
     * An int, so callers need their own marker for "no user"; the attachment services here read -1
     * as a missing user id.
     */
    public final int currentAnnotationUserId;
    public final boolean showSourceFileSelection;

    public SelectAnnotationSourceEvent(String currentAttachmentId, String annotationAttachmentId, int currentAnnotationUserId, boolean showSourceFileSelection) {
        this.currentAttachmentId = currentAttachmentId;
        this.annotationAttachmentId = annotationAttachmentId;
        this.currentAnnotationUserId = currentAnnotationUserId;
        this.showSourceFileSelection = showSourceFileSelection;
    }

    @Override
    public String toString() {
        return "SelectAnnotationSourceEvent{" +
                "currentAttachmentId='" + currentAttachmentId + '\'' +
                ", annotationAttachmentId='" + annotationAttachmentId + '\'' +
                ", currentAnnotationUserId=" + currentAnnotationUserId +
                ", showSourceFileSelection=" + showSourceFileSelection +
                '}';
    }
}
