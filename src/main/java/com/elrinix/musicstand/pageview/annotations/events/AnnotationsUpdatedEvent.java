/*
 * Marker event with no fields; only toString is overridden.
 */
package com.elrinix.musicstand.pageview.annotations.events;

public class AnnotationsUpdatedEvent {

	@Override
	public String toString() {
		return "AnnotationsUpdatedEvent{}";
	}
}
