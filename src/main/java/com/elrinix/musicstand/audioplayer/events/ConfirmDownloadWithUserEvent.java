/*
 * Immutable event that carries one AudioPlayListItem in a public final field, set at construction;
 * toString embeds the item's own toString, so a null item prints as "null".
 */
package com.elrinix.musicstand.audioplayer.events;

import com.elrinix.pco.models.media.AudioPlayListItem;

public class ConfirmDownloadWithUserEvent {

    public final AudioPlayListItem audioPlayListItem;

    public ConfirmDownloadWithUserEvent(AudioPlayListItem audioPlayListItem) {
        this.audioPlayListItem = audioPlayListItem;
    }

    @Override
    public String toString() {
        return "ConfirmDownloadWithUserEvent{" +
                "audioPlayListItem=" + audioPlayListItem +
                '}';
    }
}
