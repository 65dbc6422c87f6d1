/*
 * Lets callers show song instructions, show their container, or hide them.
 */
package com.elrinix.musicstand.songs;

public interface SongsInstructionsDisplayInterface {

    public void showSongsInstructions();
    public void showSongsInstructionsContainer();
    public void hideSongsInstructions();
}
