/*
 * Immutable bus event carrying one Arrangement, fixed in the constructor. toString embeds the
 * arrangement's own toString, or "null" when none was given.
 */
package com.elrinix.musicstand.songs.events;

import com.elrinix.pco.models.songs.Arrangement;

public class AddSongArrangementSelectedEvent {

    public final Arrangement arrangement;

    public AddSongArrangementSelectedEvent(Arrangement arrangement) {
        this.arrangement = arrangement;
    }

    @Override
    public String toString() {
        return "AddSongArrangementSelectedEvent{" +
                "arrangement=" + arrangement +
                '}';
    }
}
