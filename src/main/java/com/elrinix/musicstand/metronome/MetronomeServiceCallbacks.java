/*
 * Listener that a client registers with the metronome service to mirror its state. It receives
 * each setting change, play and pause, every beat with its position in the measure, media player
 * volume, and edits or deletion of the current arrangement.
 */
package com.elrinix.musicstand.metronome;

import com.elrinix.pco.models.songs.Arrangement;

public interface MetronomeServiceCallbacks {

    public void onArrangementModified(boolean arrangementDeleted, Arrangement arrangementModified);

    public void onMediaPlayerVolumeUpdated(float mediaPlayerVolume);

    public void onMetronomeAccentDownbeatsEnabled(boolean enabled);

    public void onMetronomeBeat(int beatIndex, boolean isAccentBeat, int beatIndexWithinMeasure);

    public void onMetronomeBeatsPerMeasureUpdated(int beatsPerMeasure);

    /**
     * The bpm arrives here as a double, while MetronomeInterface reports it as a float.
     */
    public void onMetronomeBpmUpdated(double bpm);

    public void onMetronomeMeterUpdated(String meter);

    public void onMetronomePaused();

    public void onMetronomePlaying();

    public void onMetronomeSixteenthsEnabled(boolean enabled);

    public void onMetronomeSoundTypeUpdated(int soundType);

    public void onMetronomeTwoXEnabled(boolean enabled);

    public void onMetronomeVolumeUpdated(float metronomeVolume);

}
