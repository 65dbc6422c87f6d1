/*
 * Defines what one transport must provide to P2PNetworkingManagerImpl: discovery, client and
 * server session setup, sending to all peers or to one, and status flags. The aggregator calls
 * resetSession immediately before createServerSession.
 */
package com.elrinix.musicstand.sessions;

import java.util.List;

public interface P2PNetworkingProtocolManager {
    List<SessionInfo> availableServers();

    void closeSession();

    void connectToServer(SessionInfo serverSessionInfo);

    List<SessionInfo> connectedDevices();

    void createClientSession();

    void createServerSession();

    int getOrganizationId();

    boolean isClient();

    boolean isServer();

    String protocolName();

    void resetSession();

    boolean serverSendData(P2PCommand command);

    boolean serverSendData(P2PCommand command, String peerId);

    boolean sessionActive();

    boolean sessionInInitialState();

    String sessionPeerId();
}
