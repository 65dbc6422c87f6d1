/*
 * Carries no data; only the type matters, and toString returns a fixed label.
 */
package com.elrinix.musicstand.pageview.zooming.events;

public class HidePageGestureDetectorEvent {

    @Override
    public String toString() {
        return "HidePageGestureDetectorEvent{}";
    }

}
