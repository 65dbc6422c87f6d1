/*
 * Mutable holder for plan, plan item, attachment, song and arrangement values. The ints start at 0
 * and attachmentId at null until set. attachmentId can be set and appears in toString, but it has
 * no getter.
 */
package com.elrinix.musicstand.pageview.annotations;

public class AnnotationOptionsParameters {

    private int planId;
    private int planItemId;
    private String attachmentId;
    private int songId;
    private int arrangementId;


    public int getArrangementId() {
        return arrangementId;
    }

    public int getPlanId() {
        return planId;
    }

    public int getPlanItemId() {
        return planItemId;
    }

    public int getSongId() {
        return songId;
    }

    public void setArrangementId(int arrangementId) {
        this.arrangementId = arrangementId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPlanItemId(int planItemId) {
        this.planItemId = planItemId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    @Override
    public String toString() {
        // For example, with planId 3 and attachmentId "a" set and nothing else, this yields
        // AnnotationOptionsParameters{planId=3, planItemId=0, attachmentId='a', songId=0,
        // arrangementId=0}. An unset attachmentId prints as 'null'.
        return "AnnotationOptionsParameters{" +
                "planId=" + planId +
                ", planItemId=" + planItemId +
                ", attachmentId='" + attachmentId + '\'' +
                ", songId=" + songId +
                ", arrangementId=" + arrangementId +
                '}';
    }
}
