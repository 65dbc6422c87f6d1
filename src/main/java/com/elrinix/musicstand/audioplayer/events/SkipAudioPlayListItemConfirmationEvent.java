/*
 * Immutable event carrying one AudioPlayListItem; MediaPlayerAudioPlayerService subscribes to it
 * and passes the item unchanged to skipAudioFromUserConfirmation.
 */
package com.elrinix.musicstand.audioplayer.events;

import com.elrinix.pco.models.media.AudioPlayListItem;

public class SkipAudioPlayListItemConfirmationEvent {

    public final AudioPlayListItem audioPlayListItem;

    public SkipAudioPlayListItemConfirmationEvent(AudioPlayListItem audioPlayListItem) {
        this.audioPlayListItem = audioPlayListItem;
    }

    @Override
    public String toString() {
        return "PlayAudioPlayListItemEvent{" +
                "audioPlayListItem=" + audioPlayListItem +
                '}';
    }
}
