/*
 * Another empty event class; instances carry no fields or methods.
 */
package com.elrinix.musicstand.metronome.events;

public class SmallMetronomeUIHiddenEvent {
}
