/*
 * Immutable event carrying one AudioPlayListItem; MediaPlayerAudioPlayerService subscribes to it
 * and hands the item straight to downloadAudioFromUserConfirmation, so the item should identify
 * the entry to fetch.
 */
package com.elrinix.musicstand.audioplayer.events;

import com.elrinix.pco.models.media.AudioPlayListItem;

public class DownloadAudioPlayListItemConfirmationEvent {

    public final AudioPlayListItem audioPlayListItem;

    public DownloadAudioPlayListItemConfirmationEvent(AudioPlayListItem audioPlayListItem) {
        this.audioPlayListItem = audioPlayListItem;
    }

    @Override
    public String toString() {
        return "DownloadAudioPlayListItemConfirmationEvent{" +
                "audioPlayListItem=" + audioPlayListItem +
                '}';
    }
}
