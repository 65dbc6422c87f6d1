/*
 * Plain data holder for one rendered page of a PDF attachment: the attachment id, the page number,
 * the name of the bitmap file for that page and its orientation, copied to and from a
 * pdf_attachment_pages row.
 */
package com.elrinix.musicstand.persistence.pdfattachmentpages;

public class PdfAttachmentPage {

    private String attachmentId;

    private int page;

    /**
     * Stored in the nullable bitmap column, so it can come back null.
     */
    private String bitmapFilename;

    private boolean isLandscape;

    public String getAttachmentId() {
        return attachmentId;
    }

    public String getBitmapFilename() {
        return bitmapFilename;
    }

    public int getPage() {
        return page;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setBitmapFilename(String bitmapFilename) {
        this.bitmapFilename = bitmapFilename;
    }

    public void setLandscape(boolean landscape) {
        isLandscape = landscape;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
