/*
 * Callback interface with one method that receives the Link session's playing state.
 */
package com.elrinix.musicstand.metronome.link;

public interface LinkPlayingStateListener {
    void onLinkPlaying(boolean isPlaying);
}
