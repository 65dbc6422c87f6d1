/*
 * Callbacks reporting Link's enabled state, peer count and connection changes.
 */
package com.elrinix.musicstand.metronome.link;

public interface LinkStatusListener {

    void onLinkEnabled(boolean enabled);

    void onLinkNumPeersUpdated(long peers);

    void onLinkConnected(boolean isConnected);
}
