/*
 * Value object pairing a page position with the float X and Y of a touch, all fixed at
 * construction. The coordinates are stored exactly as given, with no conversion or range check.
 * toString prints all three values.
 */
package com.elrinix.musicstand.pageview.events;

public class PageSelectedEvent {

    public final int position;

    public final float touchX;
    public final float touchY;

    public PageSelectedEvent(int position, float touchX, float touchY) {
        this.position = position;
        this.touchX = touchX;
        this.touchY = touchY;
    }

    @Override
    public String toString() {
        return "PageSelectedEvent{" +
                "position=" + position +
                ", touchX=" + touchX +
                ", touchY=" + touchY +
                '}';
    }
}
