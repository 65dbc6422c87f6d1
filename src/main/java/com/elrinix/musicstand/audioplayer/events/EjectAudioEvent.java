/*
 * Payload-free event whose toString prints only the class name and empty braces.
 */
package com.elrinix.musicstand.audioplayer.events;

public class EjectAudioEvent {

    @Override
    public String toString() {
        return "EjectAudioEvent{" +
                '}';
    }
}
