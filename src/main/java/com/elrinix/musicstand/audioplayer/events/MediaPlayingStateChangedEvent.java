/*
 * Immutable event carrying a single boolean, mediaPlaying, fixed at construction and echoed by
 * toString for logging.
 */
package com.elrinix.musicstand.audioplayer.events;

public class MediaPlayingStateChangedEvent {

    public final boolean mediaPlaying;

    public MediaPlayingStateChangedEvent(boolean mediaPlaying) {
        this.mediaPlaying = mediaPlaying;
    }

    @Override
    public String toString() {
        return "MediaPlayingStateChangedEvent{" +
                "mediaPlaying=" + mediaPlaying +
                '}';
    }
}
