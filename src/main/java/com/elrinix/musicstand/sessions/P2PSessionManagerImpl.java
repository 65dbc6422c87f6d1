/*
 * Coordinates a peer-to-peer music stand session between one server device and its clients, on top
 * of a P2PNetworkingManager that handles transport and role. Incoming commands arrive as bus
 * events and are filtered by this device's role and the sender's peer id. They are then
 * deduplicated by message id against a 25-entry history and turned into app events posted on the
 * main thread. Outgoing commands get a fresh message id and are sent only while this device is in
 * control. The server, alt server and controlling-client peer ids kept here drive filtering,
 * control checks and the session colours and icons, and the close and disconnect paths reset them.
 */
package com.elrinix.musicstand.sessions;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.application.MusicStandApplication;
import com.elrinix.musicstand.sessions.events.ClientDisconnectedEvent;
import com.elrinix.musicstand.sessions.events.CloseClientSessionEvent;
import com.elrinix.musicstand.sessions.events.ClosePdfViewEvent;
import com.elrinix.musicstand.sessions.events.ConnectionDisconnectedEvent;
import com.elrinix.musicstand.sessions.events.GotoPageEvent;
import com.elrinix.musicstand.sessions.events.LoadPlanEvent;
import com.elrinix.musicstand.sessions.events.P2PCommandEvent;
import com.elrinix.musicstand.sessions.events.PickPlanItemEvent;
import com.elrinix.musicstand.sessions.events.PlanToPlayEvent;
import com.elrinix.musicstand.sessions.events.RefreshPlanEvent;
import com.elrinix.musicstand.sessions.events.ShowPageEvent;
import com.elrinix.musicstand.sessions.events.StateChangedEvent;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class P2PSessionManagerImpl implements P2PSessionManager {

    private static final String TAG = P2PSessionManagerImpl.class.getSimpleName();

    /**
     * Bound to the main looper, so every app event raised while executing a command is delivered
     * on the main thread, whatever thread the command was handled on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // Command execution track fields
    final private List<String> processedCommands = new ArrayList<>();
    /**
     * Message ids of recently executed commands, used to drop repeats. The list grows by add up to
     * 25 entries and is then overwritten in place starting at slot 0. This index is the next slot
     * to overwrite.
     */
    private int processedCommandsIndex = 0;

    // Helper fields
    private OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().createOrganizationDataHelper();
    /**
     * These helpers supply the current organization and person ids, in both current and legacy
     * form, that incoming load_plan and refresh_plan_if_same_user commands are compared against.
     */
    private PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();
    /**
     * All transport, role (server or client) and session-state queries are delegated to this
     * manager.
     */
    private final P2PNetworkingManager p2pNetworkingManager;

    // Client connect & control fields
    private String controlledByClientPeerId;
    /**
     * On a server, controlledByClientPeerId is the one client whose commands are executed. On a
     * client, this field holds the server it joined, set by connectToServer. Commands from that
     * peer are executed, and the value also picks the session colour and icon.
     */
    private String connectedToServerPeerId;
    /**
     * Peer that shows content on behalf of the server. It is set from a server_alt_peer_id command
     * or by serverSendUseAltServerPeerId. While it is set, the server is not in control, and a
     * client whose own peer id matches it is.
     */
    private String connectedToAltServerPeerId;
    private String connectedToServerDisplayName;

    public P2PSessionManagerImpl(P2PNetworkingManager p2pNetworkingManager) {
        this.p2pNetworkingManager = p2pNetworkingManager;
    }

    // ======
    // P2P Dispatch METHODS
    // ======

    private void executeP2PCommand(P2PCommand p2pCommand, SessionInfo sourceSessionInfo) {
        // Runs a command only if it is supported and its message id is not in the history. The id
        // is recorded before the switch runs, so a command that throws while executing is still
        // treated as processed, and a resend with the same id is ignored. Unknown command strings
        // that pass isCommandSupported simply fall through the switch.
        if (P2PCommand.isCommandSupported(p2pCommand)
                && !hasCommandBeenProcessed(p2pCommand)) {
            // If the command was not processed yet, remember it
            trackProcessedCommand(p2pCommand);
            String command = p2pCommand.getCommand();
            try {
                switch (command) {
                    case "load_plan":
                        // Attributes are read through Number rather than a fixed boxed type, so
                        // any numeric representation is accepted. A missing required attribute
                        // causes a NullPointerException, which the catch below only logs.
                        final int planId = ((Number) p2pCommand.getAttribute("plan_id")).intValue();
                        final int serviceTypeID = ((Number) p2pCommand.getAttribute("service_type_id")).intValue();
                        // When org_id is absent, legacy_org_id is used and compared against the
                        // current legacy org id instead. For example, a command with no org_id and
                        // legacy_org_id 42 loads only if getCurrentOrganizationLegacyId returns
                        // 42.
                        int orgId = p2pCommand.getAttribute("org_id") != null ? ((Number) p2pCommand.getAttribute("org_id")).intValue() : -1;
                        boolean usingLegacyID = false;
                        if (orgId == -1) {
                            orgId = ((Number) p2pCommand.getAttribute("legacy_org_id")).intValue();
                            usingLegacyID = true;
                        }
                        final String orgName = (String) p2pCommand.getAttribute("org_name");
                        // If org is not current org, close session
                        if (!(orgId == (usingLegacyID ? organizationDataHelper.getCurrentOrganizationLegacyId(MusicStandApplication.getContext()) :
                                organizationDataHelper.getCurrentOrganizationId(MusicStandApplication.getContext())))) {
                            // A plan from a different organization ends the whole session, not
                            // just this command. That includes sending session_closing first when
                            // this device is a server.
                            closeSession();
                        } else {
                            // orgId is reassigned above and cannot be captured by the anonymous
                            // Runnable, so this effectively final copy is passed instead.
                            final int orgID = orgId;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    BusProvider.getInstance().post(new LoadPlanEvent(planId, serviceTypeID, orgID, orgName));
                                }
                            });
                        }
                        break;
                    case "server_alt_peer_id":
                        // The attribute is stored as given, even when it is null or equals this
                        // device's own peer id. StateChangedEvent follows because isInControl and
                        // the session colours read this field.
                        connectedToAltServerPeerId = (String) p2pCommand.getAttribute("server_alt_peer_id");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                BusProvider.getInstance().post(new StateChangedEvent());
                            }
                        });
                        break;
                    case "session_closing":
                        // The server announced it is closing, so local state is torn down as well.
                        // On a client, closeSession sends nothing because serverSendSessionClosing
                        // only sends when this device is a server.
                        closeSession();
                        break;
                    case "show_page":
                        final int pageToShow = ((Number) p2pCommand.getAttribute("page")).intValue();
                        final int itemIndex = ((Number) p2pCommand.getAttribute("item_index")).intValue();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                BusProvider.getInstance().post(new ShowPageEvent(pageToShow, itemIndex));
                            }
                        });
                        break;
                    case "pick_plan_item":
                        final int planItemIndex = ((Number) p2pCommand.getAttribute("item_index")).intValue();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                BusProvider.getInstance().post(new PickPlanItemEvent(planItemIndex));
                            }
                        });
                        break;
                    case "goto_page":
                        final int page = ((Number) p2pCommand.getAttribute("page")).intValue();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                BusProvider.getInstance().post(new GotoPageEvent(page));
                            }
                        });
                        break;
                    case "refresh_plan":
                        final int refreshType = ((Number) p2pCommand.getAttribute("refresh_type")).intValue();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                BusProvider.getInstance().post(new RefreshPlanEvent(refreshType));
                            }
                        });
                        break;
                    case "close_pdf_view":
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                BusProvider.getInstance().post(new ClosePdfViewEvent());
                            }
                        });
                        break;
                    case "refresh_plan_if_same_user":
                        final int sameUserRefreshType = ((Number) p2pCommand.getAttribute("refresh_type")).intValue();
                        // Same fallback as load_plan. If user_id is absent, legacy_user_id is
                        // compared with the current person's legacy id. For example,
                        // legacy_user_id 7 refreshes only when getCurrentPersonLegacyId returns 7.
                        int userId = p2pCommand.getAttribute("user_id") != null ? ((Number) p2pCommand.getAttribute("user_id")).intValue() : -1;
                        boolean userIdUsingLegacyID = false;
                        if (userId == -1) {
                            userId = ((Number) p2pCommand.getAttribute("legacy_user_id")).intValue();
                            userIdUsingLegacyID = true;
                        }
                        int currentPersonId = userIdUsingLegacyID ? peopleDataHelper.getCurrentPersonLegacyId(MusicStandApplication.getContext()) : peopleDataHelper.getCurrentPersonId(MusicStandApplication.getContext());
                        // The userId > 0 check means a zero or negative id never matches, even if
                        // the current person id has that same value.
                        if (userId > 0 && userId == currentPersonId) {
                            // Only refresh if the command targets the currently logged in user
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    BusProvider.getInstance().post(new RefreshPlanEvent(sameUserRefreshType));
                                }
                            });
                        }
                        break;
                }
            } catch (Exception e) {
                // Only the message is logged. Cast or missing-attribute failures in any case end
                // here without rethrowing.
                Log.e(TAG, "Error encountered while executing P2P command: " + e.getMessage());
            }
        }
    }

    private boolean hasCommandBeenProcessed(P2PCommand p2pCommand) {
        // Linear search over at most 25 ids.
        return processedCommands.contains(p2pCommand.getMessageId());
    }

    private void resetProcessedCommands() {
        // Clearing the list and zeroing the index together means the next session fills the
        // history with add again before any overwriting starts.
        processedCommands.clear();
        processedCommandsIndex = 0;
    }

    // ======
    // SERVER DISPATCH METHODS
    // ======


    private boolean serverSendData(P2PCommand p2pCommand) {
        // Broadcasts to every connected client, while the overload below targets one client by id.
        return p2pNetworkingManager.serverSendData(p2pCommand);
    }

    private boolean serverSendData(P2PCommand p2pCommand, String clientId) {
        return p2pNetworkingManager.serverSendData(p2pCommand, clientId);
    }

    private void serverSendPlanToPlay(final String clientId) {
        // Builds a load_plan command from the current plan, service type and organization, and
        // sends it only to the named client. Both the current and legacy org ids are included so
        // the receiver can use whichever it knows.
        int planId = SessionsHelper.getCurrentPlanId(MusicStandApplication.getContext());
        int serviceTypeID = SessionsHelper.getCurrentServiceTypeId(MusicStandApplication.getContext());
        int orgId = organizationDataHelper.getCurrentOrganizationId(MusicStandApplication.getContext());
        int legacyOrgId = organizationDataHelper.getCurrentOrganizationLegacyId(MusicStandApplication.getContext());
        String orgName = organizationDataHelper.getCurrentOrganizationName(MusicStandApplication.getContext());
        P2PCommand p2pCommand = new P2PCommand("load_plan");
        p2pCommand.setAttribute("plan_id", planId);
        p2pCommand.setAttribute("service_type_id", serviceTypeID);
        p2pCommand.setAttribute("org_id", orgId);
        p2pCommand.setAttribute("legacy_org_id", legacyOrgId);
        p2pCommand.setAttribute("org_name", orgName);
        p2pCommand.setMessageId(uniqueIdForMessage());
        serverSendData(p2pCommand, clientId);
    }

    /**
     * Answers a client's request for the plan being played. If an alt server is active,
     * serverSendUseAltServerPeerId is also sent. That command broadcasts to all clients, not just
     * the requester.
     */
    @Subscribe
    public void onPlanToPlay(PlanToPlayEvent planToPlayEvent) {
        serverSendPlanToPlay(planToPlayEvent.peerId);
        // If server is delegating to an alt server peer for showing content, make sure this client
        // is also aware who that alt server is
        if (connectedToAltServerPeerId != null) {
            serverSendUseAltServerPeerId(connectedToAltServerPeerId);
        }
    }

    @Subscribe
    public void onP2PCommand(P2PCommandEvent p2pCommandEvent) {
        // Commands whose source is this device's own peer id are ignored. If peerId() is null,
        // every command is ignored. A client executes commands from its server or alt server, plus
        // server_alt_peer_id from any peer. A server executes only commands from the client
        // recorded in controlledByClientPeerId. Any other combination is dropped silently.
        if (p2pCommandEvent.command != null
                && p2pCommandEvent.sourceSessionInfo != null) {
            String myPeerId = peerId();
            if (myPeerId != null && !myPeerId.equals(p2pCommandEvent.sourceSessionInfo.getPeerId())) {
                // If command came from a source that is not me
                String commandSourcePeerId = p2pCommandEvent.sourceSessionInfo.getPeerId();
                String command = p2pCommandEvent.command.getCommand();
                // Dispatch only if i am a client connected to Server,
                // connected to alt server
                // or the command is sharing the alt server peer id
                if ((p2pNetworkingManager.isClient() && commandSourcePeerId.equals(connectedToServerPeerId)) ||
                        (p2pNetworkingManager.isClient() && commandSourcePeerId.equals(connectedToAltServerPeerId)) ||
                        (p2pNetworkingManager.isClient() && "server_alt_peer_id".equals(command))) {
                    executeP2PCommand(p2pCommandEvent.command, p2pCommandEvent.sourceSessionInfo);
                } // If i am a server and the peer IDs match, forward this
                else if (p2pNetworkingManager.isServer() &&
                        commandSourcePeerId.equals(controlledByClientPeerId)) {
                    executeP2PCommand(p2pCommandEvent.command, p2pCommandEvent.sourceSessionInfo);
                }
            }
        }
    }

    private void trackProcessedCommand(P2PCommand p2pCommand) {
        // Ring-buffer insert. Ids 1 to 25 are appended. Id 26 overwrites slot 0 and the index
        // becomes 1. Id 50 writes slot 24 and the index becomes 25. Id 51 first resets the index
        // to 0, then overwrites slot 0.
        if (processedCommands.size() < 25) {
            // If saved commands stack is not full, simply add the command message id
            processedCommands.add(p2pCommand.getMessageId());
        } else {
            // Else save current message id on current index, reset index if it is out of bounds
            if (processedCommandsIndex >= 25) {
                processedCommandsIndex = 0;
            }
            processedCommands.set(processedCommandsIndex, p2pCommand.getMessageId());
            processedCommandsIndex++;
        }
    }

    private String uniqueIdForMessage() {
        // The id is built from "Android:", a generated UUID and the current epoch milliseconds.
        // Receivers use it only to recognise repeats in their processed-command history.
        return "Android:" + SessionIdGenerator.generateUUID() + ":" + Long.toString(new Date().getTime());
    }


    // ======
    // SESSION MANAGEMENT METHODS
    // ======

    @Override
    public boolean sessionInInitialState() {
        return p2pNetworkingManager.sessionInInitialState();
    }

    public boolean isServer() {
        return p2pNetworkingManager.isServer();
    }

    @Override
    public boolean isClient() {
        return p2pNetworkingManager.isClient();
    }

    @Override
    public void setControlledByClientID(String id) {
        // Posted synchronously on the calling thread, unlike the command events, which go through
        // mHandler.
        controlledByClientPeerId = id;
        BusProvider.getInstance().post(new StateChangedEvent());
    }

    @Override
    public void clearControlledByClientID() {
        controlledByClientPeerId = null;
        BusProvider.getInstance().post(new StateChangedEvent());
    }

    @Override
    public String getControlledByClientID() {
        return controlledByClientPeerId;
    }

    public boolean isInControl() {
        // A server is in control only while no alt server is set. A client is in control only when
        // the alt server is itself. Every serverSend method except session_closing and
        // server_alt_peer_id checks this first.
        if (p2pNetworkingManager.isServer()) {
            return connectedToAltServerPeerId == null;
        } else if (p2pNetworkingManager.isClient() && connectedToAltServerPeerId != null && connectedToAltServerPeerId.equals(peerId())) {
            return true;
        }
        return false;
    }

    public void clearConnectedToServerPeerId() {
        connectedToServerPeerId = null;
    }

    @Override
    public void connectToServer(SessionInfo sessionInfo) {
        // The server's peer id and name are recorded before connecting. Commands from that peer
        // are then accepted from the first one that arrives.
        connectedToServerPeerId = sessionInfo.getPeerId();
        connectedToServerDisplayName = sessionInfo.getName();
        p2pNetworkingManager.connectToServer(sessionInfo);
    }

    @Override
    public String peerId() {
        return p2pNetworkingManager.peerId();
    }

    @Override
    public String getConnectedToServerDisplayName() {
        return connectedToServerDisplayName;
    }

    @Override
    public boolean sessionActive() {
        return p2pNetworkingManager.sessionActive();
    }

    /**
     * The order matters. session_closing is sent while the connection still exists, then the
     * networking session is closed. Finally all peer ids and the command history are reset.
     * clearControlledByClientID also posts a StateChangedEvent.
     */
    @Override
    public void closeSession() {
        // Before closing the session send SESSION_CLOSING
        serverSendSessionClosing();
        // Now close it
        p2pNetworkingManager.closeSession();
        // reset current connections
        clearControlledByClientID();
        connectedToServerPeerId = null;
        connectedToAltServerPeerId = null;
        connectedToServerDisplayName = null;
        // reset commands processed
        resetProcessedCommands();
    }

    /**
     * Keeps an existing server session as it is and closes a client session before creating a new
     * one. StateChangedEvent is posted only if the networking manager reports an active session
     * afterwards. Creation that fails to activate therefore goes unannounced.
     */
    @Override
    public void createNewServerSession() {
        // check if we have an active session
        if (sessionActive()) {
            // if yes, it is either a server or a client session
            if (isServer()) {
                // if it was a server session
                // don't do anything
                // session already exists
                return;
            } else {
                // if it was a client session
                // close it and move on
                closeSession();
            }
        }
        // we are clear to create a new server session
        p2pNetworkingManager.createP2PServerSession();
        if (sessionActive()) {
            BusProvider.getInstance().post(new StateChangedEvent());
        }
    }

    /**
     * Mirror of createNewServerSession for the client role. An active server session is closed
     * first, which also broadcasts session_closing to its clients.
     */
    @Override
    public void createNewClientSession() {
        // check if we have an active session
        if (sessionActive()) {
            // if yes, it is either a server or a client session
            if (isClient()) {
                // if it was a Client session
                // don't do anything
                // session already exists
                return;
            } else {
                // if it was a server session
                // close it and move on
                closeSession();
            }
        }
        // we are clear to create a new client session
        p2pNetworkingManager.createP2PClientSession();
        if (sessionActive()) {
            BusProvider.getInstance().post(new StateChangedEvent());
        }
    }

    @Override
    public List<SessionInfo> availableServers() {
        return p2pNetworkingManager.availableServers();
    }

    @Override
    public List<SessionInfo> connectedDevices() {
        return p2pNetworkingManager.connectedDevices();
    }

    @Override
    public void serverSendNewPlanToAllClients(int planId, int serviceTypeID, int orgId, int legacyOrgId, String orgName) {
        // Both org ids are sent, so receivers on either id scheme can match against their current
        // organization. Nothing is sent unless this device is in control.
        if (isInControl()) {
            P2PCommand p2pCommand = new P2PCommand("load_plan");
            p2pCommand.setAttribute("plan_id", planId);
            p2pCommand.setAttribute("service_type_id", serviceTypeID);
            p2pCommand.setAttribute("org_id", orgId);
            p2pCommand.setAttribute("legacy_org_id", legacyOrgId);
            p2pCommand.setAttribute("org_name", orgName);
            p2pCommand.setMessageId(uniqueIdForMessage());
            serverSendData(p2pCommand);
        }
    }

    public void serverSendSessionClosing() {
        // Not gated by isInControl, so a server that delegated to an alt server still announces
        // its own closing.
        if (isServer()) {
            P2PCommand p2pCommand = new P2PCommand("session_closing");
            p2pCommand.setMessageId(uniqueIdForMessage());
            serverSendData(p2pCommand);

        }
    }

    @Override
    public void serverSendGotoPage(int page) {
        if (isInControl()) {
            P2PCommand p2pCommand = new P2PCommand("goto_page");
            p2pCommand.setAttribute("page", page);
            p2pCommand.setMessageId(uniqueIdForMessage());
            serverSendData(p2pCommand);
        }
    }

    @Override
    public void serverSendClosePDFView() {
        if (isInControl()) {
            P2PCommand p2pCommand = new P2PCommand("close_pdf_view");
            p2pCommand.setMessageId(uniqueIdForMessage());
            serverSendData(p2pCommand);
        }
    }

    @Override
    public void serverSendRefreshPlan(int refreshType) {
        if (isInControl()) {
            P2PCommand p2pCommand = new P2PCommand("refresh_plan");
            p2pCommand.setAttribute("refresh_type", refreshType);
            p2pCommand.setMessageId(uniqueIdForMessage());
            serverSendData(p2pCommand);
        }
    }

    @Override
    public void serverSendPickPlanItem(int itemIndex) {
        if (isInControl()) {
            P2PCommand p2pCommand = new P2PCommand("pick_plan_item");
            p2pCommand.setAttribute("item_index", itemIndex);
            p2pCommand.setMessageId(uniqueIdForMessage());
            serverSendData(p2pCommand);
        }
    }

    @Override
    public void serverSendUseAltServerPeerId(String altServerPeerId) {
        // The command is broadcast whenever a session is active, even when the id is this device's
        // own. Locally, the alt server is cleared and then set only to a peer other than this
        // device. Naming oneself therefore returns control here, while clients still receive and
        // store the id.
        if (sessionActive()) {
            P2PCommand p2pCommand = new P2PCommand("server_alt_peer_id");
            p2pCommand.setAttribute("server_alt_peer_id", altServerPeerId);
            p2pCommand.setMessageId(uniqueIdForMessage());
            if (connectedToAltServerPeerId != null) {
                connectedToAltServerPeerId = null;
            }
            // only use an alt server id if it is not yourself
            if (!altServerPeerId.equals(peerId())) {
                connectedToAltServerPeerId = altServerPeerId;
            }
            serverSendData(p2pCommand);

        }
    }

    // ======
    // OBSERVER DISPATCH METHODS
    // ======

    @Subscribe
    public void onClientDisconnectedEvent(ClientDisconnectedEvent clientDisconnectedEvent) {
        // Only matters on a server. When the controlling client leaves, control is released and
        // StateChangedEvent is posted, so another client can take over.
        if (isServer()) {
            if (controlledByClientPeerId != null &&
                    controlledByClientPeerId.equals(clientDisconnectedEvent.peerId)) {
                // if the current client controller has disconnected
                // clean things up for next connectee
                clearControlledByClientID();
            }
        }
    }

    /**
     * Unlike closeSession, this sends no session_closing and does not clear
     * controlledByClientPeerId, the display name or the command history. It only drops the server
     * and alt server ids and closes the networking session. CloseClientSessionEvent is queued on
     * the main thread before that state is cleared.
     */
    @Subscribe
    public void onConnectionDisconnected(ConnectionDisconnectedEvent event) {
        // Notify listeners on the main thread that the client session is closing
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new CloseClientSessionEvent());
            }
        });
        clearConnectedToServerPeerId();
        connectedToAltServerPeerId = null;
        p2pNetworkingManager.closeSession();
    }

    // ======
    // UI METHODS
    // ======

    public void setActionBarDrawableColor(ActionBar supportActionBar, Resources resources, boolean isDark, boolean isStaging) {

        Drawable drawable = null;
        // The staging drawable takes precedence over dark mode and over every session state.
        if (isStaging) {
            drawable = resources.getDrawable(R.drawable.action_bar_staging);
        } else {
            drawable = isDark ? resources.getDrawable(R.drawable.action_bar_dark) : resources.getDrawable(R.drawable.action_bar);

            // If the user is connected either as a client or as a server, use a session action bar drawable
            if (sessionActive()) {
                if (isServer()) {
                    // If the user is a server and a client is in control, draw client session active color
                    if (controlledByClientPeerId != null) {
                        drawable = resources.getDrawable(R.drawable.action_bar_sessions_client_active);
                    } else {
                        // If no client is in control draw server session active color
                        drawable = resources.getDrawable(R.drawable.action_bar_sessions_server_active);
                    }
                } else if (isClient()) {
                    // if this device is the server or the alt server, show server session active color
                    String myPeerId = peerId();
                    // A client whose own peer id is the server or the alt server shows the server
                    // colour. A client joined to some other server shows the client colour.
                    // Otherwise the plain light or dark drawable chosen above is kept.
                    if ((myPeerId != null && myPeerId.equals(connectedToServerPeerId))
                            || (myPeerId != null && myPeerId.equals(connectedToAltServerPeerId))) {
                        drawable = resources.getDrawable(R.drawable.action_bar_sessions_server_active);
                    } else if (connectedToServerPeerId != null) {
                        // if I am a client connected to a server, draw client session active color
                        drawable = resources.getDrawable(R.drawable.action_bar_sessions_client_active);
                    }
                }
            }
        }

        // The title is re-enabled on every call, whichever drawable was chosen.
        supportActionBar.setBackgroundDrawable(drawable);
        supportActionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * Shows the active icon when a server is controlled by a client, or when a client is joined to
     * a server it is not itself. Shows the inactive icon for an uncontrolled server, or a client
     * that is the server or alt server. Hides both icons with no session or no role.
     */
    public void setSessionsIconVisibility(View sessionsIcon, View sessionsInactiveIcon) {
        if (sessionActive()) {
            if (isServer()) {
                if (controlledByClientPeerId != null) {
                    sessionsIcon.setVisibility(View.VISIBLE);
                    sessionsInactiveIcon.setVisibility(View.GONE);
                } else {
                    sessionsIcon.setVisibility(View.GONE);
                    sessionsInactiveIcon.setVisibility(View.VISIBLE);
                }
            } else if (isClient()) {
                String myPeerId = peerId();
                if ((myPeerId != null && myPeerId.equals(connectedToServerPeerId))
                        || (myPeerId != null && myPeerId.equals(connectedToAltServerPeerId))) {
                    sessionsIcon.setVisibility(View.GONE);
                    sessionsInactiveIcon.setVisibility(View.VISIBLE);
                } else if (connectedToServerPeerId != null) {
                    sessionsIcon.setVisibility(View.VISIBLE);
                    sessionsInactiveIcon.setVisibility(View.GONE);
                } else {
                    sessionsIcon.setVisibility(View.GONE);
                    sessionsInactiveIcon.setVisibility(View.GONE);
                }
            } else {
                sessionsIcon.setVisibility(View.GONE);
                sessionsInactiveIcon.setVisibility(View.GONE);
            }
        } else {
            sessionsIcon.setVisibility(View.GONE);
            sessionsInactiveIcon.setVisibility(View.GONE);
        }
    }


}
