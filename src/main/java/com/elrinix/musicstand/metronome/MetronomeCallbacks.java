/*
 * Listener for each metronome beat and for play, pause and stop transitions.
 */
package com.elrinix.musicstand.metronome;

public interface MetronomeCallbacks {

    public void onMetronomeBeat(int beatIndex, boolean isAccentBeat);

    public void onPlay();
    public void onPause();
    public void onStop();

}
