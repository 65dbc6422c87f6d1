/*
 * Listener contract through which the audio player reports changes of the current playlist item,
 * playback state transitions, errors and buffering progress.
 */
package com.elrinix.musicstand.audioplayer;

import com.elrinix.pco.models.media.AudioPlayListItem;

public interface AudioPlayerCallback {
    void onPlayListCurrentItemUpdated(AudioPlayListItem item);
    void onAudioPrepared();
    void onAudioPlay();
    void onAudioPause();
    void onAudioStop(boolean completed);
    void onAudioComplete();
    void onError();
    void onBufferingUpdate(int percent);
}
