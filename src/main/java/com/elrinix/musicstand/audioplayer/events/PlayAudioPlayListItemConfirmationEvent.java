/*
 * Immutable event carrying one AudioPlayListItem; MediaPlayerAudioPlayerService subscribes to it
 * and passes the item unchanged to playAudioFromUserConfirmation.
 */
package com.elrinix.musicstand.audioplayer.events;

import com.elrinix.pco.models.media.AudioPlayListItem;

public class PlayAudioPlayListItemConfirmationEvent {

    public final AudioPlayListItem audioPlayListItem;

    public PlayAudioPlayListItemConfirmationEvent(AudioPlayListItem audioPlayListItem) {
        this.audioPlayListItem = audioPlayListItem;
    }

    @Override
    public String toString() {
        return "PlayAudioPlayListItemEvent{" +
                "audioPlayListItem=" + audioPlayListItem +
                '}';
    }
}
