/*
 * Marker event with no fields; only toString is overridden.
 */
package com.elrinix.musicstand.pageview.annotations.events;

public class AnnotationsNotSavedContinueEvent {

	@Override
	public String toString() {
		return "AnnotationsNotSavedContinueEvent{}";
	}
}
