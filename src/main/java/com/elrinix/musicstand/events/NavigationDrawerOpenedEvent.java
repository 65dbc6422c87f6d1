/*
 * Data-free event type; toString returns only a fixed label.
 */
package com.elrinix.musicstand.events;

public class NavigationDrawerOpenedEvent {
    @Override
    public String toString() {
        return "NavigationDrawerOpenedEvent []";
    }
}
