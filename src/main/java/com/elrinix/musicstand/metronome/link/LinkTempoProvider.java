/*
 * Supplies the current Link tempo, as a double, whenever a caller asks.
 */
package com.elrinix.musicstand.metronome.link;

public interface LinkTempoProvider {

    double getTempo();
}
