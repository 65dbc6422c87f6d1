/*
 * Data-free event type; its class alone carries the signal, toString fixed.
 */
package com.elrinix.musicstand.events;

public class TogglePlayPauseMetronomeEvent {
	@Override
	public String toString() {
		return "TogglePlayPauseMetronomeKeyEvent + []";
	}
}
