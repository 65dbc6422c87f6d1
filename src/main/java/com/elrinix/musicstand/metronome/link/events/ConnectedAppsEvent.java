/*
 * Immutable holder for a count of connected apps, which toString renders as
 * ConnectedAppsEvent{connectedApps=N}.
 */
package com.elrinix.musicstand.metronome.link.events;

public class ConnectedAppsEvent {

    public final long connectedApps;

    public ConnectedAppsEvent(long connectedApps) {
        this.connectedApps = connectedApps;
    }

    @Override
    public String toString() {
        return "ConnectedAppsEvent{" +
                "connectedApps=" + connectedApps +
                '}';
    }
}
