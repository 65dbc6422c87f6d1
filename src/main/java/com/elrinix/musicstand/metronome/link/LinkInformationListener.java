package com.elrinix.musicstand.metronome.link;

/**
 * Callbacks for Link session changes. tempo, numPeers and isPlaying report new session values; the
 * initialize methods hand implementers listeners through which they can pass those changes on.
 */
public interface LinkInformationListener {
    /**
     * Receive a message upon a tempo change in the Link Session.
     * @param tempo The new tempo.
     */
    void tempo(double tempo);

    /**
     * Receive a message upon a change in the number of peers connected to the Link Session.
     * @param numPeers The new number of peers connected to the link session.
     */
    void numPeers(long numPeers);

    /**
     * Receive a message when the Link Session is started or stopped.
     * @param isPlaying Whether the Link Session is playing.
     */
    void isPlaying(boolean isPlaying);

    // Receive a message when Link is enabled or disabled
    void isEnabled(boolean isEnabled);
    // Receive a message when the Link connection state changes
    void connected(boolean isConnected);
    // Provide an opportunity for Link clients to be notified of Link session state changes
    void initializeStateListener(LinkStatusListener statusListener);
    // Provide an opportunity for Link clients to be notified of Link session tempo changes
    void initializeTempoChangeListener(LinkTempoChangeListener tempoChangeListener);
    // Provide an opportunity for Link clients to be notified of Link session play state changes
    void initializePlayingStateListener(LinkPlayingStateListener playingStateListener);
}
