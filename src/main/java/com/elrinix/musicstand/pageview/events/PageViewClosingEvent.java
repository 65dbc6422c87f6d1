/*
 * Marker event with no fields, an explicit no-argument constructor and constant toString text.
 */
package com.elrinix.musicstand.pageview.events;

public class PageViewClosingEvent {

    public PageViewClosingEvent() {
    }

    @Override
    public String toString() {
        return "PageViewClosingEvent{}";
    }
}
