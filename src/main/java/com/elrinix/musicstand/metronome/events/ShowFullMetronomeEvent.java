/*
 * Data-free event type, distinguished from others only by its class.
 */
package com.elrinix.musicstand.metronome.events;

public class ShowFullMetronomeEvent {
}
