/*
 * Shared skeleton for peer-to-peer sessions carried over Pusher channels: subclasses supply
 * channel name formats, subscribe and unsubscribe, connection setup and sending, while this class
 * tracks the session mode, the discovered servers, the connected devices and the subscription
 * flags. A client first calls createClientSession, which connects, subscribes to the organization
 * channel and enters searching mode; connectToServer then subscribes to the chosen server's plan
 * channel and switches to client mode. A server calls createServerSession, which subscribes to the
 * organization channel and to a plan channel keyed by a fresh UUID. When Pusher reports
 * DISCONNECTED the listener unsubscribes, drops the Pusher reference and resets the mode. State,
 * command, plan and disconnect events go through a main-looper handler, while session errors are
 * posted directly on the calling thread.
 */
package com.elrinix.musicstand.sessions.pusher;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import com.elrinix.musicstand.application.MusicStandApplication;
import com.elrinix.musicstand.sessions.P2PCommand;
import com.elrinix.musicstand.sessions.P2PNetworkingProtocolManager;
import com.elrinix.musicstand.sessions.SessionIdGenerator;
import com.elrinix.musicstand.sessions.SessionInfo;
import com.elrinix.musicstand.sessions.SessionInfoProvider;
import com.elrinix.musicstand.sessions.SessionsHelper;
import com.elrinix.musicstand.sessions.events.ClientDisconnectedEvent;
import com.elrinix.musicstand.sessions.events.P2PClientSessionError;
import com.elrinix.musicstand.sessions.events.P2PCommandEvent;
import com.elrinix.musicstand.sessions.events.P2PServerSessionError;
import com.elrinix.musicstand.sessions.events.PlanToPlayEvent;
import com.elrinix.musicstand.sessions.events.StateChangedEvent;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.pusher.client.Pusher;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseP2PPusherNetworkingProtocolManager implements P2PNetworkingProtocolManager {

    private static final String TAG = "BaseP2PPusherNetworkingProtocolManager";

    /**
     * Main-looper handler used by the post helpers so bus events are posted from the main thread
     * regardless of the calling thread.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Session role. None and ClientSearching count as the initial state; Client, ServerSlave and
     * ClientSearching count as client roles, and only Server counts as a server.
     */
    private enum PusherSessionMode {
        PusherSessionModeNone,
        PusherSessionModeClientSearching,
        PusherSessionModeServer,
        PusherSessionModeServerSlave,
        PusherSessionModeClient,
        PusherSessionModeClientMaster
    }

    protected SessionInfoProvider sessionInfoProvider;

    /**
     * Peers joined to this device's server session, kept unique by UUID; connectedDevices returns
     * this live list itself.
     */
    private List<SessionInfo> connectedDevices = new ArrayList<SessionInfo>();

    /**
     * Servers seen while searching as a client, kept unique by UUID; cleared whenever a new client
     * session starts.
     */
    private List<SessionInfo> availableServers = new ArrayList<SessionInfo>();

    private PusherSessionMode pusherSessionMode = PusherSessionMode.PusherSessionModeNone;

    /**
     * Protected flag for the organization channel subscription; sessionActive requires it to be
     * true in both roles.
     */
    protected boolean pusherSessionsOrgChannelSubscribed;

    /**
     * Protected flag for the plan channel subscription; sessionActive requires it only for client
     * roles.
     */
    protected boolean pusherSessionsPlanChannelSubscribed;

    /**
     * The DISCONNECTED branch of the listener sets this to null, which makes isClient, isServer
     * and sessionActive all false.
     */
    protected Pusher pusher; // set if the connection is live and valid

    protected Gson gson = new Gson();

    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().createOrganizationDataHelper();

    public BaseP2PPusherNetworkingProtocolManager(SessionInfoProvider sessionInfoProvider){
        this.sessionInfoProvider = sessionInfoProvider;
    }

    /**
     * Always true, so the connect branches in createClientSession and createServerSession always
     * run.
     */
    private boolean pusherConnectionPossible(){
        // network availability is not checked here
        return true;
    }

    /**
     * True only while a Pusher connection object exists and the mode is ClientSearching.
     */
    protected boolean inPusherClientSearchingMode(){
        return pusher != null && pusher.getConnection() != null && pusherSessionMode == PusherSessionMode.PusherSessionModeClientSearching;
    }

    @Override
    public void resetSession() {
        // Only the mode is reset; both lists, the subscription flags and the Pusher reference are
        // left as they are.
        pusherSessionMode = PusherSessionMode.PusherSessionModeNone;
    }

    @Override
    public void createClientSession() {
        // empty list now we will be populating
        clearPusherServerList();

        if(pusherConnectionPossible()) {
            try {
                // Searching mode already makes isClient true, so sessionActive will also require
                // the plan channel flag, which on the client path only connectToServer subscribes.
                pusherSessionMode = PusherSessionMode.PusherSessionModeClientSearching;
                connectToPusher();
                // listen to org channel
                int organizationId = getOrganizationId();
                subscribeToOrgChannel(organizationId);
                onClientSessionCreated();
            } catch (Exception e) {
                // Any failure in connecting, the org id lookup, the subscription or
                // onClientSessionCreated rolls the mode back to None and posts the exception
                // message as a client error.
                pusherSessionMode = PusherSessionMode.PusherSessionModeNone;
                BusProvider.getInstance().post(new P2PClientSessionError(e.getMessage()));
            }
        }
    }


    @Override
    public void createServerSession() {
        // empty list now we will be populating
        clearConnectedDevices();

        if(pusherConnectionPossible()) {
            try {
                connectToPusher();
                int organizationId = getOrganizationId();
                int planId = SessionsHelper.getCurrentPlanId(MusicStandApplication.getContext());
                // listen to org channel
                subscribeToOrgChannel(organizationId);
                // A fresh UUID per server session becomes part of the plan channel name; a joining
                // client must use the same UUID, which connectToServer takes from
                // SessionInfo.getUUID.
                String uniqueUUIDSession = SessionIdGenerator.generateUUID();
                // listen to plan channel
                subscribeToPlanChannel(organizationId, planId, uniqueUUIDSession);
                // Here the mode changes to Server only after both subscriptions have been made,
                // and the catch does not reset it, so a failure leaves the previous mode in place.
                pusherSessionMode = PusherSessionMode.PusherSessionModeServer;
                onServerSessionCreated();
            } catch (Exception e) {
                BusProvider.getInstance().post(new P2PServerSessionError(e.getMessage()));
            }
        }
    }

    protected String generateOrgChannelName(int organizationId) {
        // Fills the subclass's format string with the org id as text; for example a format of
        // "org-%s" and id 42 gives "org-42".
        return String.format(getOrgChannelName(), Integer.toString(organizationId));
    }

    protected String generatePlanChannelName(int organizationId, int planId, String uuid) {
        // Placeholders are filled in argument order: org id, plan id, UUID; for example
        // "plan-%s-%s-%s" with 42, 7 and "u" gives "plan-42-7-u".
        return String.format(getPlanChannelName(), Integer.toString(organizationId), Integer.toString(planId), uuid);
    }

    @Override
    public void connectToServer(SessionInfo sessionInfo) {
        // A null sessionInfo is ignored silently and leaves the mode unchanged.
        if(sessionInfo != null) {
            try {
                // The org id is resolved by the subclass from the server's SessionInfo rather than
                // from getOrganizationId.
                int organizationId = getOrgIdForServer(sessionInfo);
                subscribeToPlanChannel(organizationId, sessionInfo.getPlanId(), sessionInfo.getUUID());
                // Client mode is set only after the subscribe call returns; on failure the mode
                // stays as it was and a client error is posted.
                pusherSessionMode = PusherSessionMode.PusherSessionModeClient;
            }  catch (Exception e) {
                BusProvider.getInstance().post(new P2PClientSessionError(e.getMessage()));
            }
        }
    }

    /**
     * Format strings passed to String.format; the generate channel name methods show the argument
     * order.
     */
    protected abstract String getOrgChannelName();

    protected abstract String getPlanChannelName();

    protected abstract int getOrgIdForServer(SessionInfo sessionInfo);

    protected abstract void unSubscribeFromPlanChannel();

    protected abstract void unSubscribeFromOrgChannel();

    protected abstract void subscribeToPlanChannel(int organizationId, int planId, String uuid);

    protected abstract void subscribeToOrgChannel(int organizationId);

    protected void onClientSessionCreated(){}

    protected void onServerSessionCreated(){}

    /**
     * Called by closeSession before the Pusher connection is disconnected.
     */
    protected abstract void onCloseSession();

    @Override
    public String sessionPeerId(){
        return SessionIdGenerator.generateUUID();
    }

    @Override
    public boolean sessionActive() {
        // Example: a client, searching or joined, with only the org channel subscribed reports
        // inactive, while a server with the same flags reports active.
        boolean active = (pusher != null && pusher.getConnection() != null);
        if(!active){
            return false;
        } else {
            // only check the org channel if its a server
            if(! isClient()){
                return pusherSessionsOrgChannelSubscribed;
            } else {
                // join a channel to participate in the session
                return pusherSessionsOrgChannelSubscribed
                        && pusherSessionsPlanChannelSubscribed;
            }
        }
    }

    @Override
    public boolean sessionInInitialState(){
        // Searching counts as initial because only connectToServer or createServerSession moves
        // the mode past it.
        return  pusherSessionMode == PusherSessionMode.PusherSessionModeNone
            || pusherSessionMode == PusherSessionMode.PusherSessionModeClientSearching;
    }

    @Override
    public boolean isClient(){
        return  pusher != null && pusher.getConnection() != null && (
                pusherSessionMode == PusherSessionMode.PusherSessionModeClient
                        || pusherSessionMode == PusherSessionMode.PusherSessionModeServerSlave
                        || pusherSessionMode == PusherSessionMode.PusherSessionModeClientSearching
        );
    }

    @Override
    public boolean isServer(){
        return  pusher != null && pusher.getConnection() != null && (
                pusherSessionMode == PusherSessionMode.PusherSessionModeServer
        );
    }

    @Override
    public boolean serverSendData(P2PCommand command){
        return sendDataWithPusher(command);
    }

    @Override
    public boolean serverSendData(P2PCommand command, String peerId){
        // peerId is not used for pusher
        return sendDataWithPusher(command);
    }




    /**
     * Implemented by subclasses; the boolean result is passed straight back by both serverSendData
     * overloads.
     */
    protected abstract boolean sendDataWithPusher(P2PCommand command);

    protected abstract String getProtocolName();

    @Override
    public String protocolName(){
        return getProtocolName();
    }

    @Override
    public List<SessionInfo> availableServers(){
        // Returns the live internal list, not a copy, so changes made by callers affect this
        // manager.
        return availableServers;
    }

    @Override
    public List<SessionInfo> connectedDevices() {
        return connectedDevices;
    }

    /**
     * Called first when DISCONNECTED is seen, before either channel is unsubscribed and before
     * pusher is cleared.
     */
    protected abstract void onConnectionStateDisconnected();

    @Override
    public void closeSession(){
        // Subclass cleanup runs before the disconnect; the mode is reset only when the connection
        // listener sees DISCONNECTED, and neither list is cleared here.
        onCloseSession();
        disconnectFromPusher();
    }

    private void disconnectFromPusher(){
        // With no Pusher instance this does nothing.
        if(pusher != null){
            pusher.disconnect();
        }
    }

    protected abstract void connectToPusher();

    /**
     * Listener exposed to subclasses for their Pusher connection.
     */
    protected ConnectionEventListener connectionEventListener = new ConnectionEventListener() {
        @Override
        public void onConnectionStateChange(ConnectionStateChange change) {
            // On DISCONNECTED the order is the subclass hook, then both unsubscribes while pusher
            // is still set, then pusher is nulled and the mode reset, so the role checks all turn
            // false.
            if(change.getCurrentState().equals(ConnectionState.DISCONNECTED)){
                onConnectionStateDisconnected();
                unSubscribeFromOrgChannel();
                unSubscribeFromPlanChannel();
                pusher = null;
                resetSession();
            }
            // Posted for every state change, not only disconnects, so listeners also hear about
            // connecting and reconnecting.
            postStateChangedEvent();
        }

        @Override
        public void onError(String message, String code, Exception e) {
            // Errors are only logged; no state changes and no bus event is posted.
            Log.e(TAG, "onError(): message="
                    +  message
                    + ", code="
                    + code
                    + ", exception="
                    + e);
        }

    };

    protected void postStateChangedEvent(){
        // Handler.post queues the runnable for a later main-thread turn, even when called on the
        // main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new StateChangedEvent());
            }
        });
    }

    /**
     * The parameters are final so the runnable can capture them; the event object is built only
     * when the runnable runs.
     */
    protected void postCommandEvent(final P2PCommand command, final SessionInfo sessionInfo){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new P2PCommandEvent(command, sessionInfo));
            }
        });
    }

    protected void postPlanToPlayEvent(final String connectedPeerId){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new PlanToPlayEvent(connectedPeerId));
            }
        });
    }

    protected void postClientDisconnectedEvent(final String connectedPeerId){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new ClientDisconnectedEvent(connectedPeerId));
            }
        });
    }

    protected void addDataToClientList(SessionInfo sessionInfo){
        if (sessionInfo != null) {
            // Linear scan by UUID; if an entry with that UUID exists, the new one is dropped and
            // no state event is posted.
            for(SessionInfo deviceInfo : connectedDevices()){
                if(deviceInfo.getUUID().equals(sessionInfo.getUUID())){
                    // duplicate prevention, device in list
                    return;
                }
            }
            connectedDevices().add(sessionInfo);
            postStateChangedEvent();
        }
    }

    protected void removeDataFromClientList(SessionInfo sessionInfo){
        if (sessionInfo != null) {
            // Matches are collected first and removed afterwards, since removing during the
            // for-each over the same list would throw ConcurrentModificationException.
            List<SessionInfo> matchingSessionInfo = new ArrayList<SessionInfo>();
            for(SessionInfo deviceInfo : connectedDevices()){
                if(deviceInfo.getUUID().equals(sessionInfo.getUUID())){
                    matchingSessionInfo.add(deviceInfo);
                }
            }
            // A state event is posted only when something was actually removed.
            if(matchingSessionInfo.size() > 0 ) {
                for (SessionInfo sessionInfoToRemove : matchingSessionInfo) {
                    connectedDevices().remove(sessionInfoToRemove);
                }
                postStateChangedEvent();
            }
        }
    }

    protected void clearConnectedDevices(){
        // Clearing always posts a state event, even if the list was already empty.
        connectedDevices().clear();
        postStateChangedEvent();
    }

    protected void clearPusherServerList(){
        availableServers().clear();
        postStateChangedEvent();
    }



    protected void addDataToPusherServerList(SessionInfo sessionInfo){
        if (sessionInfo != null) {
            // Same UUID-based duplicate rule as addDataToClientList, applied to the server list.
            for(SessionInfo deviceInfo : availableServers()){
                if(deviceInfo.getUUID().equals(sessionInfo.getUUID())){
                    // duplicate prevention, device in list
                    return;
                }
            }
            availableServers().add(sessionInfo);
            postStateChangedEvent();
        }
    }

    protected void removeDataFromPusherServerList(SessionInfo sessionInfo){
        if (sessionInfo != null) {
            // Mirrors removeDataFromClientList: every entry sharing the UUID is removed, and a
            // state event follows only if one was found.
            List<SessionInfo> matchingSessionInfo = new ArrayList<SessionInfo>();
            for(SessionInfo deviceInfo : availableServers()){
                if(deviceInfo.getUUID().equals(sessionInfo.getUUID())){
                    matchingSessionInfo.add(deviceInfo);
                }
            }
            if(matchingSessionInfo.size() > 0 ) {
                for (SessionInfo sessionInfoToRemove : matchingSessionInfo) {
                    availableServers().remove(sessionInfoToRemove);
                }
                postStateChangedEvent();
            }
        }
    }

}
