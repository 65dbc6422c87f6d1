/*
 * Immutable bus event carrying one Key, fixed at construction. toString shows that key, or "null"
 * when none was given.
 */
package com.elrinix.musicstand.songs.events;

import com.elrinix.pco.models.songs.Key;

public class AddSongKeySelectedEvent {

    public final Key key;

    public AddSongKeySelectedEvent(Key key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "AddSongKeySelectedEvent{" +
                "key=" + key +
                '}';
    }
}
