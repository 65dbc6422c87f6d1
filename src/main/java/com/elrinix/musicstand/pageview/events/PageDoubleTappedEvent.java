/*
 * Value object holding one position index, fixed at construction, with a toString for logging.
 */
package com.elrinix.musicstand.pageview.events;

public class PageDoubleTappedEvent {

    public final int position;

    public PageDoubleTappedEvent(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "PageDoubleTappedEvent [position=" + position + "]";
    }
}
