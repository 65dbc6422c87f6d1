/*
 * Event bundling the identifiers of a plan, a plan item, an attachment, a song and an arrangement,
 * all fixed at construction. The attachment id is a String; the others are ints.
 */
package com.elrinix.musicstand.pageview.events;

public class ShowPdfOptionsEvent {

    public final int planId;
    public final int planItemId;
    /**
     * Stored unchecked, so it may be null. toString wraps it in single quotes and prints the other
     * ids bare.
     */
    public final String attachmentId;
    public final int songId;
    public final int arrangementId;

    public ShowPdfOptionsEvent(int planId, int planItemId, String attachmentId, int songId, int arrangementId) {
        this.planId = planId;
        this.planItemId = planItemId;
        this.attachmentId = attachmentId;
        this.songId = songId;
        this.arrangementId = arrangementId;
    }

    @Override
    public String toString() {
        return "ShowPdfOptionsEvent{" +
                "planId=" + planId +
                ", planItemId=" + planItemId +
                ", attachmentId='" + attachmentId + '\'' +
                ", songId=" + songId +
                ", arrangementId=" + arrangementId +
                '}';
    }
}
