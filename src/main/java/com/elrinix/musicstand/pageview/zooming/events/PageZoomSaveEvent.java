/*
 * Immutable carrier that ties an attachment id to zoom state: two offsets, a zoom value and an
 * aspect ratio, all kept as strings. The constructor only stores its five arguments, and toString
 * prints each one in quotes.
 */
package com.elrinix.musicstand.pageview.zooming.events;

public class PageZoomSaveEvent {

    public final String attachmentId;

    /**
     * Numeric values travel as text and are not parsed or checked here, so null or malformed
     * strings reach receivers unchanged.
     */
    public final String offsetXString;
    public final String offsetYString;
    public final String zoomString;
    public final String aspectRatioString;

    public PageZoomSaveEvent(String attachmentId,
                             String offsetXString,
                             String offsetYString,
                             String zoomString,
                             String aspectRatioString) {
        this.attachmentId = attachmentId;
        this.offsetXString = offsetXString;
        this.offsetYString = offsetYString;
        this.zoomString = zoomString;
        this.aspectRatioString = aspectRatioString;
    }

    @Override
    public String toString() {
        return "PageZoomSaveEvent{" +
                "attachmentId='" + attachmentId + '\'' +
                ", offsetXString='" + offsetXString + '\'' +
                ", offsetYString='" + offsetYString + '\'' +
                ", zoomString='" + zoomString + '\'' +
                ", aspectRatioString='" + aspectRatioString + '\'' +
                '}';
    }
}
