/*
 * Carries one PDF attachment entry for a song: the display title, song title, song, arrangement
 * and key ids, a length, the Attachment itself and a type string. The constructor sets these once,
 * and no setters are shown. The PdfAttachmentSummary methods expose the attachment, display title
 * and type, and plain getters expose the rest.
 */
package com.elrinix.musicstand.models;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.PdfAttachmentSummary;

public class SongAttachmentsSummaryItem implements PdfAttachmentSummary {
    private String displayTitle;
    private String songTitle;
    private int songId;
    private String arrangementTitle;
    private int arrangementId;
    private String keyTitle;
    private int keyId;
    private int length;
    private Attachment attachment;
    private String type;

    /**
     * Stores each argument as passed, with no null or range checks, so a null attachment or title
     * reaches the getters unchanged.
     */
    public SongAttachmentsSummaryItem(String displayTitle, String songTitle, int songId, int arrangementId, int keyId, int length, Attachment attachment, String type) {
        this.displayTitle = displayTitle;
        this.songTitle = songTitle;
        this.songId = songId;
        this.arrangementId = arrangementId;
        this.keyId = keyId;
        this.length = length;
        this.attachment = attachment;
        this.type = type;
    }

    public int getArrangementId() {
        return arrangementId;
    }

    @Override
    public Attachment getAttachment() {
        return attachment;
    }

    public int getKeyId() {
        return keyId;
    }

    public int getLength() {
        return length;
    }

    @Override
    public String getPdfDisplayTitle() {
        return displayTitle;
    }

    public int getSongId() {
        return songId;
    }

    public String getSongTitle() {
        return songTitle;
    }

    @Override
    public String getType() { return type; }

    @Override
    public String toString() {
        // Builds a debug string of every field in declaration order; the Attachment contributes
        // its own toString.
        return "SongAttachmentsSummaryItem{" +
                "displayTitle='" + displayTitle + '\'' +
                ", songTitle='" + songTitle + '\'' +
                ", songId=" + songId +
                ", arrangementTitle='" + arrangementTitle + '\'' +
                ", arrangementId=" + arrangementId +
                ", keyTitle='" + keyTitle + '\'' +
                ", keyId=" + keyId +
                ", length=" + length +
                ", attachment=" + attachment +
                ", type='" + type + '\'' +
                '}';
    }
}
