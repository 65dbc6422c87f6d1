/*
 * Field-less event whose toString always returns the text StartMetronomeErrorEvent{}.
 */
package com.elrinix.musicstand.metronome.events;

public class StartMetronomeErrorEvent {

    @Override
    public String toString() {
        return "StartMetronomeErrorEvent{" +
                '}';
    }
}
