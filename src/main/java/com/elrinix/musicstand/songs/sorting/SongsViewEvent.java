package com.elrinix.musicstand.songs.sorting;

/**
 * Event dispatched by the {@link SongsSortHelper} when changes to
 * the view settings (show last scheduled date) have been made.
 */
public class SongsViewEvent {
    /**
     * Has no fields; subscribers learn only that view settings changed.
     */
    @Override
    public String toString() {
        return "SongsViewEvent{" +
                '}';
    }
}
