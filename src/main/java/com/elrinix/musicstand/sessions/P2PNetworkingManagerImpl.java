/*
 * Fans each networking call out across a list of protocol managers kept in registration order, and
 * combines their answers. Server and device lists are merged with duplicates dropped by UUID, and
 * boolean queries are true when any manager agrees; isClient and isServer count only active
 * managers. The peer id and session info come from the first matching active manager. With no
 * managers registered, lists are empty, flag queries are false, lookups return null and sends
 * report true, so managers must be added before any session call.
 */
package com.elrinix.musicstand.sessions;

import com.elrinix.musicstand.application.MusicStandApplication;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of Networking Manager
 */
public class P2PNetworkingManagerImpl implements P2PNetworkingManager, SessionInfoProvider {
    /**
     * Registration order decides precedence: earlier managers win UUID ties in the merged lists
     * and answer peerId and getSessionInfo first.
     */
    private List<P2PNetworkingProtocolManager> p2pNetworkingProtocolManagers = new ArrayList<P2PNetworkingProtocolManager>();
    private OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().createOrganizationDataHelper();

    public P2PNetworkingManagerImpl() {
    }

    public void addNetworkingProtocolManager(P2PNetworkingProtocolManager manager) {
        p2pNetworkingProtocolManagers.add(manager);
    }

    @Override
    public List<SessionInfo> availableServers() {
        List<SessionInfo> sessionInfos = new ArrayList<SessionInfo>();
        List<SessionInfo> protocolSessionInfos;

        // Example: if the first manager reports UUIDs u1 and u2 and the second reports u2 and u3,
        // the result is u1, u2 (the first manager's object) and u3.
        for (P2PNetworkingProtocolManager manager : p2pNetworkingProtocolManagers) {
            protocolSessionInfos = manager.availableServers();

            for (SessionInfo sessionInfo : protocolSessionInfos) {
                boolean sessionNotInSessionInfosList = true;
                // Scans the whole result built so far for each incoming entry, matching by equals
                // on the UUID rather than by object identity.
                for (SessionInfo existingSessionInfo : sessionInfos) {
                    if (existingSessionInfo.getUUID().equals(sessionInfo.getUUID())) {
                        sessionNotInSessionInfosList = false;
                    }
                }

                if (sessionNotInSessionInfosList) {
                    sessionInfos.add(sessionInfo);
                }
            }
        }

        return sessionInfos;
    }

    public void closeSession() {
        for (P2PNetworkingProtocolManager manager : p2pNetworkingProtocolManagers) {
            manager.closeSession();
        }

        // Runs once, after all protocol managers have closed, so the next session starts from the
        // generator's cleared state.
        SessionIdGenerator.clearIds();
    }

    public void connectToServer(SessionInfo serverSessionInfo) {
        for (P2PNetworkingProtocolManager manager : p2pNetworkingProtocolManagers) {
            // Each manager is asked to connect to the same server info; its connection type is not
            // used here to pick one.
            manager.connectToServer(serverSessionInfo);
        }
    }

    public List<SessionInfo> connectedDevices() {
        List<SessionInfo> sessionInfos = new ArrayList<SessionInfo>();
        List<SessionInfo> protocolSessionInfos;

        // Applies the same UUID-based merge as availableServers to currently connected peers.
        for (P2PNetworkingProtocolManager manager : p2pNetworkingProtocolManagers) {
            protocolSessionInfos = manager.connectedDevices();

            for (SessionInfo sessionInfo : protocolSessionInfos) {
                boolean sessionNotInSessionInfosList = true;
                for (SessionInfo existingSessionInfo : sessionInfos) {
                    if (existingSessionInfo.getUUID().equals(sessionInfo.getUUID())) {
                        sessionNotInSessionInfosList = false;
                    }
                }

                if (sessionNotInSessionInfosList) {
                    sessionInfos.add(sessionInfo);
                }
            }
        }

        return sessionInfos;
    }

    public void createP2PClientSession() {
        for (P2PNetworkingProtocolManager manager : p2pNetworkingProtocolManagers) {
            // Unlike createP2PServerSession, no reset happens here first.
            manager.createClientSession();
        }
    }

    public void createP2PServerSession()
    {
        for (P2PNetworkingProtocolManager manager : p2pNetworkingProtocolManagers)
        {
            // Reset comes before create for each manager, so a server session always starts from a
            // reset protocol state, even if an earlier session was left open.
            manager.resetSession();
            manager.createServerSession();
        }
    }

    @Override
    public SessionInfo getSessionInfo(String protocol)
    {
        SessionInfo sessionInfo = null;

        for (P2PNetworkingProtocolManager manager : p2pNetworkingProtocolManagers) {
            // Only a manager whose session is active and whose protocolName equals the argument
            // qualifies; if none does, the method returns null.
            if (manager.sessionActive() && manager.protocolName().equals(protocol)) {
                sessionInfo = new SessionInfo();
                // The OS is fixed. The name, peer id, org id, plan id and UUID are fetched on each
                // call from the manager, SessionIdGenerator and SessionsHelper.
                sessionInfo.setDeviceOS("Android");
                sessionInfo.setConnectionType(manager.protocolName());
                sessionInfo.setName(SessionIdGenerator.generateDeviceName());
                sessionInfo.setPeerId(manager.sessionPeerId());
                sessionInfo.setOrgId(manager.getOrganizationId());
                sessionInfo.setPlanId(SessionsHelper.getCurrentPlanId(MusicStandApplication.getContext()));
                sessionInfo.setUUID(SessionIdGenerator.generateUUID());
                break;
            }
        }

        return sessionInfo;
    }

    public boolean isClient() {
        for (P2PNetworkingProtocolManager manager : p2pNetworkingProtocolManagers) {
            // Inactive managers are ignored, so a manager still flagged as a client after its
            // session ended does not count.
            if (manager.sessionActive() && manager.isClient()) {
                return true;
            }
        }

        return false;
    }

    public boolean isServer() {
        for (P2PNetworkingProtocolManager manager : p2pNetworkingProtocolManagers) {
            if (manager.sessionActive() && manager.isServer()) {
                return true;
            }
        }

        return false;
    }

    public String peerId() {
        for (P2PNetworkingProtocolManager manager : p2pNetworkingProtocolManagers) {
            // The first active manager in registration order supplies the peer id; the result is
            // null when no session is active.
            if (manager.sessionActive()) {
                return manager.sessionPeerId();
            }
        }

        return null;
    }

    public boolean serverSendData(P2PCommand command) {
        boolean isSent = true;

        for (P2PNetworkingProtocolManager manager : p2pNetworkingProtocolManagers) {
            // Every manager is asked, and each answer overwrites the last, so the result is the
            // final manager's answer. If the first returns true and the second false, this returns
            // false; with no managers, it stays true.
            isSent = manager.serverSendData(command);
        }

        return isSent;
    }

    public boolean serverSendData(P2PCommand command, String peerId) {
        boolean isSent = true;

        for (P2PNetworkingProtocolManager manager : p2pNetworkingProtocolManagers) {
            // Follows the same last-answer rule; the string is passed unchanged to every manager
            // as the target peer id.
            isSent = manager.serverSendData(command, peerId);
        }

        return isSent;
    }

    public boolean sessionActive() {
        for (P2PNetworkingProtocolManager manager : p2pNetworkingProtocolManagers) {
            if (manager.sessionActive()) {
                return true;
            }
        }

        return false;
    }

    public boolean sessionInInitialState() {
        for (P2PNetworkingProtocolManager manager : p2pNetworkingProtocolManagers) {
            // Returns true as soon as any manager reports its initial state, whether or not its
            // session is active.
            if (manager.sessionInInitialState()) {
                return true;
            }
        }

        return false;
    }
}
