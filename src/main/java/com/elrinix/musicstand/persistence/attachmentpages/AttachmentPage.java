/*
 * Plain holder for one page's stored geometry. Each field keeps its Java default (null id, zero
 * sizes and offsets, fromZoom false) until its setter is called, and nothing checks the values
 * set.
 */
package com.elrinix.musicstand.persistence.attachmentpages;

/**
 * One row of attachment_pages: the size, zoomed size and pixel offset of one page (1-based) of an
 * attachment. fromZoom is not stored; it marks geometry that comes from a zoom.
 */
public class AttachmentPage {

    private String attachmentId;

    private int page;

    private int width;

    private int height;

    /**
     * Nothing here ties the zoomed sizes to width and height or to the offsets; keeping them
     * consistent is up to the caller.
     */
    private int zoomedWidth;

    private int zoomedHeight;

    /**
     * Offsets are floats, unlike the integer sizes, so fractional pixel positions keep their
     * precision.
     */
    private float offsetX;

    private float offsetY;

    /**
     * An instance whose setter is never called reports false, which counts as geometry that does
     * not come from a zoom.
     */
    private boolean fromZoom;

    public String getAttachmentId() {
        return attachmentId;
    }

    public int getHeight() {
        return height;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public int getPage() {
        return page;
    }

    public int getWidth() {
        return width;
    }

    public int getZoomedHeight() {
        return zoomedHeight;
    }

    public int getZoomedWidth() {
        return zoomedWidth;
    }

    public boolean isFromZoom() {
        return fromZoom;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setFromZoom(boolean fromZoom) {
        this.fromZoom = fromZoom;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setZoomedHeight(int zoomedHeight) {
        this.zoomedHeight = zoomedHeight;
    }

    public void setZoomedWidth(int zoomedWidth) {
        this.zoomedWidth = zoomedWidth;
    }
}
