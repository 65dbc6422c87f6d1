/*
 * Contract for a metronome engine: tempo, meter, sound, volume, playback, and hooks for a link
 * service that pushes tempo and delay updates. Every setter except setLinkServiceInterface returns
 * a boolean, as do increaseBpm and decreaseBpm. Local tempo and link tempo have separate getters.
 */
package com.elrinix.musicstand.metronome;

import com.elrinix.musicstand.metronome.link.LinkServiceInterface;

public interface MetronomeInterface {

    public boolean decreaseBpm(boolean fine);
    public int getAudioBufferDelay();
    public int getBeatsPerMeasure();
    public float getBpm();
    public float getLinkBpm();
    public String getMeter();
    public float getMetronomeVolume();
    public int getSoundType();
    public boolean increaseBpm(boolean fine);
    public boolean isAccentBeat(int beatIndex);
    public boolean isAccentDownbeats();
    public boolean isPlaying();
    public boolean isSixteenths();
    public boolean isTwoX();

    /**
     * The delay is given in milliseconds. The tempo below is a double, unlike the float bpm used
     * elsewhere in this interface.
     */
    public void onLinkDelayUpdated(int delayMillis);

    public void onLinkTempoUpdated(double tempo);

    public void pause();
    public void play();
    public void restartMetronome();

    public boolean setAccentDownbeats(boolean accentDownbeats);

    public boolean setBpm(float bpm);
    public void setLinkServiceInterface(LinkServiceInterface linkServiceInterface);

    public boolean setMeter(String meter);
    public boolean setMetronomeVolume(float metronomeVolume);
    public boolean setSixteenths(boolean sixteenths);
    public boolean setSoundType(int soundType);
    public boolean setTwoX(boolean twoX);

    public void stop();


}
