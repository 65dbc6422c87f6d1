package com.elrinix.musicstand.songs;

/**
 * Opens and closes the songs drawer.
 */
public interface SongsDisplayInterface {
    public void closeSongsDrawer();
    public void openSongsDrawer();
}
