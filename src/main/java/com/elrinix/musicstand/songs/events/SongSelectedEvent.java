/*
 * Immutable event identifying a selected song, which SongsParentFragment turns into a
 * SongFragment.
 */
package com.elrinix.musicstand.songs.events;

public class SongSelectedEvent {

    public final String songTitle;
    public final int songId;
    public final int orgId;

    /**
     * The argument order is title, songId, orgId, unlike SongFragment.newInstance, which takes
     * orgId first. Both ids are int, so a swapped pair compiles without warning.
     */
    public SongSelectedEvent(String title, int songId, int orgId) {
        this.songTitle = title;
        this.songId = songId;
        this.orgId = orgId;
    }

    @Override
    public String toString() {
        return "SongSelectedEvent{" +
                "songTitle='" + songTitle + '\'' +
                ", songId=" + songId +
                ", orgId=" + orgId +
                '}';
    }
}
