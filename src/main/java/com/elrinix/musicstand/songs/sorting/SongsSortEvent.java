package com.elrinix.musicstand.songs.sorting;

/**
 * Event dispatched by the {@link SongsSortHelper} when changes to the Songs' sort settings have been made.
 */
public class SongsSortEvent {

    /**
     * Has no fields, so every instance prints the same empty form.
     */
    @Override
    public String toString() {
        return "SongsSortEvent{" +
                '}';
    }
}
