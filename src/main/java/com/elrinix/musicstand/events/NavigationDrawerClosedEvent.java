package com.elrinix.musicstand.events;

/**
 * Track the closing of the Main Navigation Drawer
 */
public class NavigationDrawerClosedEvent {
    /**
     * Fixed text, since the event carries no state to print.
     */
    @Override
    public String toString() {
        return "NavigationDrawerClosedEvent []";
    }
}
