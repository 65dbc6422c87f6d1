/*
 * Data-free event type; toString returns only a fixed label.
 */
package com.elrinix.musicstand.events;

public class LogoutEvent {
	public LogoutEvent() {
	  // do nothing
	}

	@Override
	public String toString() {
    return "LogoutEvent []";
	}
}
