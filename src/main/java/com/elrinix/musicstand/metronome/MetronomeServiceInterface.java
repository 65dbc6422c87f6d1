/*
 * Operations a bound client calls on the metronome service: adding and removing
 * MetronomeServiceCallbacks listeners, changing tempo and meter, toggling playback and settings,
 * setting volumes, running latency detection, and saving or resetting the current arrangement.
 */
package com.elrinix.musicstand.metronome;

public interface MetronomeServiceInterface {

    public void addMetronomeServiceCallbacks(MetronomeServiceCallbacks metronomeServiceCallbacks);

    public void bpmChangeDone();

    public void bpmChangeStarted();

    public void decreaseBpm(boolean fine);

    public void increaseBpm(boolean fine);

    public boolean isAccentBeat(int beatIndex);

    public boolean isMetronomePlaying();

    public void removeMetronomeServiceCallbacks(MetronomeServiceCallbacks metronomeServiceCallbacks);

    public void resetArrangement();

    public void runLatencyDetection();

    public void saveArrangement();

    public void setBeatsPerMinute(float beatsPerMinute);

    public void setMediaPlayerVolume(float volume);

    public void setMeter(String meter);

    public void setMetronomeVolume(float volume);

    public void setSoundType(int soundType);

    public void stopMetronome();

    public void toggleAccentDownbeats();

    public void togglePlayPause();

    public void toggleSixteenths();

    public void toggleTwoX();

}
