/*
 * Declares callbacks that implementers use to open and close a navigation drawer.
 */
package com.elrinix.musicstand.activities.interfaces;

public interface NavigationDrawerAware {
    void closeNavigationDrawer();
    void openNavigationDrawer();
}
