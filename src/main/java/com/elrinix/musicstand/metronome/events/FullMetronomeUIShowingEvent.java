/*
 * Field-less event class; its type alone carries the meaning.
 */
package com.elrinix.musicstand.metronome.events;

public class FullMetronomeUIShowingEvent {
}
