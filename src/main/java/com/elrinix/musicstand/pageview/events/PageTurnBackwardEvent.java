/*
 * Marker event with no fields; only its type and fixed toString text matter.
 */
package com.elrinix.musicstand.pageview.events;

public class PageTurnBackwardEvent {

    @Override
    public String toString() {
        return "PageTurnBackwardEvent []";
    }
}
