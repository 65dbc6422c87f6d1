/*
 * Defines the session layer the app talks to: creating client or server sessions, listing servers
 * and peers, and server-side senders for actions such as page turns, plan changes and closing the
 * PDF view. It also tracks which client id currently controls the server, through the set, get and
 * clear methods for that id.
 */
package com.elrinix.musicstand.sessions;

import java.util.List;

public interface P2PSessionManager
{
    List<SessionInfo> availableServers();

    void clearControlledByClientID();

    void closeSession();

    void connectToServer(SessionInfo serverSessionInfo);

    List<SessionInfo> connectedDevices();

    void createNewClientSession();

    void createNewServerSession();

    String getConnectedToServerDisplayName();

    String getControlledByClientID();

    boolean isClient();

    String peerId();

    void serverSendClosePDFView();

    void serverSendGotoPage(final int page);

    void serverSendNewPlanToAllClients(int orgId, int planId, int planItemIndex, int pageOffset, String serverPeerId);

    void serverSendPickPlanItem(final int itemIndex);

    void serverSendRefreshPlan(int planId);

    void serverSendUseAltServerPeerId(String peerId);

    boolean sessionActive();

    boolean sessionInInitialState();

    void setControlledByClientID(String value);
}
