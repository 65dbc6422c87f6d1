/*
 * Callback that receives each new Link tempo value as a double.
 */
package com.elrinix.musicstand.metronome.link;

public interface LinkTempoChangeListener {

    void onLinkTempoUpdated(double tempo);
}
