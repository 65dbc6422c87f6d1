package com.elrinix.musicstand.songs.events;

/**
 * Has no fields. SongsParentFragment pops one entry of its child back stack for each event.
 */
public class SongsBackPressedEvent {

    // NOTE: not currently populated
}
