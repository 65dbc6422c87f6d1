/*
 * Event type without fields; receivers can tell it apart only by class.
 */
package com.elrinix.musicstand.metronome.events;

public class SmallMetronomeUIShowingEvent {
}
