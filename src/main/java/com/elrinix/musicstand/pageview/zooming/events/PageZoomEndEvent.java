/*
 * Empty event type with no fields; toString always returns the same constant text.
 */
package com.elrinix.musicstand.pageview.zooming.events;

public class PageZoomEndEvent {

    @Override
    public String toString() {
        return "EndPageZoomEvent []";
    }
}
