/*
 * Immutable event naming a song within an organization. SongsParentFragment builds a
 * SongAllArrangementsFragment from organizationId and songId when it arrives, and toString quotes
 * songTitle.
 */
package com.elrinix.musicstand.songs.events;

public class SongAllArrangementsSelectedEvent {

    public final int organizationId;
    public final int songId;
    public final String songTitle;

    public SongAllArrangementsSelectedEvent(int organizationId, int songId, String songTitle) {
        this.organizationId = organizationId;
        this.songId = songId;
        this.songTitle = songTitle;
    }

    @Override
    public String toString() {
        return "SongAllArrangementsSelectedEvent{" +
                "organizationId=" + organizationId +
                ", songId=" + songId +
                ", songTitle='" + songTitle + '\'' +
                '}';
    }
}
