/*
 * Callback receiving a measured latency in milliseconds, or 0 when measuring fails.
 */
package com.elrinix.musicstand.metronome.nativemetronome;

public interface LatencyListener {

    void onLatencyUpdated(int latency);
}
