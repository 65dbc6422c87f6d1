/*
 * Marker event with no fields; only toString is overridden.
 */
package com.elrinix.musicstand.pageview.annotations.events;

public class PageAnnotationsEndEvent {

	@Override
	public String toString() {
		return "PageAnnotationsEndEvent []";
	}
}
