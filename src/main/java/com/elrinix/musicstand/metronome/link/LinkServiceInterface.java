/*
 * Describes what a bound client can do with a Link session: register and remove status, playing
 * and tempo listeners, push tempo and playing state when leading, read beat phase and the manager
 * handle, and pause playing-state callbacks.
 */
package com.elrinix.musicstand.metronome.link;

public interface LinkServiceInterface
{
    void setIsPlaying(boolean isPlaying);

    void addLinkPlayingStateListener(LinkPlayingStateListener listener);
    void removeLinkPlayingStateListener(LinkPlayingStateListener listener);
    void addLinkStatusListener(LinkStatusListener listener);
    void removeLinkStatusListener(LinkStatusListener listener);

    void addLinkTempoChangeListener(LinkTempoChangeListener listener);
    void removeLinkTempoChangeListener(LinkTempoChangeListener listener);
    void setLinkTempoProvider(LinkTempoProvider provider);
    void setTempo(double tempo);

    double getPhase(int numBeatsPerBar);

    void setPausePlayingStateUpdates(boolean pause);

    boolean isLinkActive();

    boolean isLinkLeaderEnabled();

    boolean isLinkPauseOnSongChangeEnabled();

    long getLinkManagerHandle();
}
