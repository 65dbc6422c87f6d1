/*
 * Immutable event identifying one arrangement of a song. SongsParentFragment passes songId,
 * arrangementId and arrangementName, in that order, to SongArrangementFragment.newInstance.
 */
package com.elrinix.musicstand.songs.events;

public class SongArrangementSelectedEvent {

    public final int songId;
    public final int arrangementId;
    public final String arrangementName;

    /**
     * Both ids are int, so a call site that swaps songId and arrangementId still compiles.
     */
    public SongArrangementSelectedEvent(int songId, int arrangementId, String arrangementName) {
        this.songId = songId;
        this.arrangementId = arrangementId;
        this.arrangementName = arrangementName;
    }

    @Override
    public String toString() {
        return "SongArrangementSelectedEvent{" +
                "songId=" + songId +
                ", arrangementId=" + arrangementId +
                ", arrangementName='" + arrangementName + '\'' +
                '}';
    }
}
