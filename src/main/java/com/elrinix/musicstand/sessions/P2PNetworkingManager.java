/*
 * Describes the single front that the session layer uses for peer-to-peer networking, hiding one
 * or more protocol managers registered through addNetworkingProtocolManager. In the shown
 * implementation, queries merge results across protocols and sends go through every registered
 * protocol.
 */
package com.elrinix.musicstand.sessions;

import java.util.List;

/**
 * A generalized class to abstract between various P2P networking protocols
 */
public interface P2PNetworkingManager extends SessionInfoProvider {

    List<SessionInfo> availableServers();

    void closeSession();

    void connectToServer(SessionInfo serverSessionInfo);

    List<SessionInfo> connectedDevices();

    void createP2PClientSession();

    void createP2PServerSession();

    void addNetworkingProtocolManager(P2PNetworkingProtocolManager manager);

    boolean isClient();

    boolean isServer();

    String peerId();

    boolean serverSendData(P2PCommand command);

    boolean serverSendData(P2PCommand command, String protocol);

    boolean sessionActive();

    boolean sessionInInitialState();
}
