/*
 * Payload-free event whose toString prints only the class name and empty braces.
 */
package com.elrinix.musicstand.audioplayer.events;

public class PlayAudioEvent {

    @Override
    public String toString() {
        return "PlayAudioEvent{" +
                '}';
    }
}
