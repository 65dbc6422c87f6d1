/*
 * Empty event type with no fields; only its class identifies it.
 */
package com.elrinix.musicstand.metronome.events;

public class FullMetronomeUIHiddenEvent {
}
