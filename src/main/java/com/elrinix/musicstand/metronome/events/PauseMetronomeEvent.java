/*
 * Empty event class with no state or behaviour of its own.
 */
package com.elrinix.musicstand.metronome.events;

public class PauseMetronomeEvent {
}
