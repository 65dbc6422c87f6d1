/*
 * Runs the Pusher side of a peer-to-peer session, where a device acts either as server or client.
 * It subscribes to one organisation-wide channel and one per-plan channel. Once each subscription
 * succeeds it binds that channel's event names to a single shared listener, which routes incoming
 * events by channel and by the device's role. Outgoing events never use the Pusher socket: each is
 * wrapped as JSON and queued as WorkManager work under one shared work name. P2P commands travel
 * as compact arrays of the form code, attributes, message id, built by convertToCommands and read
 * back by convertFromCommands.
 */
package com.elrinix.musicstand.sessions.pusher;

import android.util.Log;

import com.google.gson.Gson;

import com.elrinix.musicstand.application.MusicStandApplication;
import com.elrinix.musicstand.services.SendPusherSessionEventWorker;
import com.elrinix.musicstand.sessions.P2PCommand;
import com.elrinix.musicstand.sessions.SessionIdGenerator;
import com.elrinix.musicstand.sessions.SessionInfo;
import com.elrinix.musicstand.sessions.SessionInfoProvider;
import com.elrinix.musicstand.sessions.events.ConnectionDisconnectedEvent;
import com.elrinix.pco.bus.BusProvider;
import com.pusher.client.Pusher;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.connection.ConnectionState;

import java.util.ArrayList;
import java.util.List;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class P2PPusherPublicNetworkingProtocolManager extends BaseP2PPusherNetworkingProtocolManager {

    private static final String TAG = P2PPusherPublicNetworkingProtocolManager.class.getSimpleName();

    /**
     * Set by subscribeToOrgChannel and read by the listener to tell which channel an event came
     * from; stays null until that call.
     */
    private Channel pusherSessionsOrgChannel;
    /**
     * Set by subscribeToPlanChannel; the listener compares channel names against it, so it is
     * expected to be set before plan events arrive.
     */
    private Channel pusherSessionsPlanChannel;

    public P2PPusherPublicNetworkingProtocolManager(SessionInfoProvider sessionInfoProvider) {
        super(sessionInfoProvider);
    }

    /**
     * One listener is shared by both channels and every bound event, so each callback must first
     * decide which channel it is handling by comparing channel names.
     */
    private ChannelEventListener pusherSessionsChannelEventListener = new ChannelEventListener() {

        @Override
        public void onSubscriptionSucceeded(String channelName) {
            // Events are bound only here, after the subscription succeeds, and each channel gets
            // only its own event names. For example, ServerRollCall is never delivered from the
            // plan channel.
            if (channelName.equals(pusherSessionsOrgChannel.getName())) {
                // This flag gates unSubscribeFromOrgChannel: unbinding and unsubscribing happen
                // only while it is true.
                pusherSessionsOrgChannelSubscribed = true;
                pusherSessionsOrgChannel.bind("NewServerAvailable", pusherSessionsChannelEventListener);
                pusherSessionsOrgChannel.bind("ServerInfo", pusherSessionsChannelEventListener);
                pusherSessionsOrgChannel.bind("ServerClosingSession", pusherSessionsChannelEventListener);
                pusherSessionsOrgChannel.bind("ClientDisconnect", pusherSessionsChannelEventListener);
                pusherSessionsOrgChannel.bind("ServerRollCall", pusherSessionsChannelEventListener);
                onOrgSubscriptionSucceeded();
            } else if (channelName.equals(pusherSessionsPlanChannel.getName())) {
                pusherSessionsPlanChannelSubscribed = true;
                pusherSessionsPlanChannel.bind("ServerClosingSession", pusherSessionsChannelEventListener);
                pusherSessionsPlanChannel.bind("ClientInfo", pusherSessionsChannelEventListener);
                pusherSessionsPlanChannel.bind("ClientDisconnect", pusherSessionsChannelEventListener);
                pusherSessionsPlanChannel.bind("P2PCommand", pusherSessionsChannelEventListener);
                onPlanSubscriptionSucceeded();
            }
            // Runs for any subscription success, including a channel name matching neither field,
            // so listeners always learn of the change.
            postStateChangedEvent();
        }

        @Override
        public void onEvent(PusherEvent event) {
            String channelName = event.getChannelName();
            String eventName = event.getEventName();
            String data = event.getData();
            // EVENT FOR OUR ORG CHANNEL
            if (channelName.equals(pusherSessionsOrgChannel.getName())) {
                // On the org channel, a client tracks the list of available servers, while a
                // server only answers roll calls and its own closing message.
                if (isClient()) {
                    // NewServerAvailable and ServerInfo are handled the same way. A server
                    // announcing itself and a server answering a roll call both add that server to
                    // the list.
                    if (eventName.equals("NewServerAvailable")) {
                        SessionInfo sessionInfo = parseSessionInfo(data);
                        addDataToPusherServerList(sessionInfo);
                    } else if (eventName.equals("ServerInfo")) {
                        SessionInfo sessionInfo = parseSessionInfo(data);
                        addDataToPusherServerList(sessionInfo);
                    } else if (eventName.equals("ServerClosingSession")) {
                        SessionInfo sessionInfo = parseSessionInfo(data);
                        removeDataFromPusherServerList(sessionInfo);
                    } else if (eventName.equals("ClientDisconnect")) {
                        SessionInfo sessionInfo = parseSessionInfo(data);
                        // Only a ClientDisconnect whose UUID equals
                        // SessionIdGenerator.generateUUID() makes this device leave the org
                        // channel. Other clients' disconnects are ignored here.
                        if (sessionInfo != null && sessionInfo.getUUID().equals(SessionIdGenerator.generateUUID())) {
                            unSubscribeFromOrgChannel();
                        }
                    }
                } else {
                    if (eventName.equals("ServerRollCall")) {
                        // Answers a roll call by sending this device's session info as a
                        // ServerInfo event, which clients add to their server lists.
                        sendServerInfoToOrgChannelEventThroughAPI();
                    } else if (eventName.equals("ServerClosingSession")) {
                        SessionInfo sessionInfo = parseSessionInfo(data);
                        // The server acts only on a closing message carrying its own UUID. It then
                        // leaves the org channel and drops its connected devices.
                        if (sessionInfo != null && sessionInfo.getUUID().equals(SessionIdGenerator.generateUUID())) {
                            unSubscribeFromOrgChannel();
                            clearConnectedDevices();
                        }
                    }
                }
            } else if (channelName.equals(pusherSessionsPlanChannel.getName())) {
                if (isClient()) {
                    if (eventName.equals("ServerClosingSession")) {
                        SessionInfo sessionInfo = parseSessionInfo(data);
                        removeDataFromPusherServerList(sessionInfo);
                        if (sessionInfo != null) {
                            final String removedPeerId = sessionInfo.getPeerId();
                            // The bus event is posted through mHandler rather than on the Pusher
                            // callback thread. The peer id is copied into a final local so the
                            // Runnable can capture it.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    BusProvider.getInstance().post(new ConnectionDisconnectedEvent(removedPeerId));
                                }
                            });
                        }
                    }
                } else {
                    // A ClientInfo event adds the client to the list and then posts an event for
                    // that peer. A ClientDisconnect removes the client and posts a disconnected
                    // event for it.
                    if (eventName.equals("ClientInfo")) {
                        SessionInfo sessionInfo = parseSessionInfo(data);
                        addDataToClientList(sessionInfo);
                        if (sessionInfo != null) {
                            String peerId = sessionInfo.getPeerId();
                            postPlanToPlayEvent(peerId);
                        }
                    } else if (eventName.equals("ClientDisconnect")) {
                        SessionInfo sessionInfo = parseSessionInfo(data);
                        removeDataFromClientList(sessionInfo);
                        if (sessionInfo != null) {
                            String peerId = sessionInfo.getPeerId();
                            postClientDisconnectedEvent(peerId);
                        }
                    } else if (eventName.equals("ServerClosingSession")) {
                        SessionInfo sessionInfo = parseSessionInfo(data);
                        // As on the org channel, only a closing message carrying this device's own
                        // UUID makes it leave the plan channel.
                        if (sessionInfo != null && sessionInfo.getUUID().equals(SessionIdGenerator.generateUUID())) {
                            unSubscribeFromPlanChannel();
                        }
                    }
                }
                // Sits outside the role branch, so P2PCommand events are decoded and posted for
                // both clients and servers.
                if (eventName.equals("P2PCommand")) {
                    SessionInfo sessionInfo = parseSessionInfo(data);
                    if (sessionInfo != null) {
                        postCommandEvent(convertFromCommands(sessionInfo.getCommand()), sessionInfo);
                    }
                }
            }
        }
    };

    /**
     * A client in search mode asks all servers to report themselves. A server instead announces
     * itself. A device in neither state sends nothing.
     */
    protected void onOrgSubscriptionSucceeded() {
        if (inPusherClientSearchingMode()) {
            requestServerRollCallEventThroughAPI();
        } else {
            if (isServer()) {
                sendNewServerAvailableEventThroughAPI();
            }
        }
    }

    protected void onPlanSubscriptionSucceeded() {
        // Only clients announce themselves on the plan channel, and that ClientInfo is what lets
        // the server add them.
        if (isClient()) {
            sendClientInfoToPlanChannelEventThroughAPI();
        }
    }

    @Override
    protected void onConnectionStateDisconnected() {
        // Sends the same goodbye events as onCloseSession. They are queued as WorkManager work
        // rather than sent over the dropped socket.
        if (isClient()) {
            sendClientDisconnectingSessionEventThroughAPI();
        } else {
            if (isServer()) {
                sendServerClosingSessionEventThroughAPI();
            }
        }
    }

    @Override
    protected int getOrgIdForServer(SessionInfo sessionInfoOfserver) {
        return getOrganizationId();
    }

    @Override
    protected void onClientSessionCreated() {
        // Sends a roll call so running servers reply with ServerInfo. Nothing is sent if the org
        // channel has not been subscribed yet.
        requestServerRollCallEventThroughAPI();
    }

    @Override
    protected void onCloseSession() {
        if (isClient()) {
            sendClientDisconnectingSessionEventThroughAPI();
        } else {
            if (isServer()) {
                sendServerClosingSessionEventThroughAPI();
            }
        }

    }

    @Override
    public int getOrganizationId() {
        // Reads the current organisation's legacy id through organizationDataHelper, using the
        // application context.
        return organizationDataHelper.getCurrentOrganizationLegacyId(MusicStandApplication.getContext());

    }

    @Override
    protected String getProtocolName() {
        return "Pusher";
    }

    // PUSHER FUNCTIONS
    private void requestServerRollCallEventThroughAPI() {
        // Each sender below checks its channel for null first, so calling one before subscribing
        // is a silent no-op.
        if (pusherSessionsOrgChannel != null) {
            // A roll call carries no session info, so it uses the two-argument overload, which
            // sends null data.
            serverSendPusherData("ServerRollCall", pusherSessionsOrgChannel.getName());
        }
    }

    /**
     * A server announces its closing on both channels, so searching clients and connected clients
     * each get notified.
     */
    private void sendServerClosingSessionEventThroughAPI() {
        if (pusherSessionsOrgChannel != null) {
            // Each send fetches the session info afresh from sessionInfoProvider, so it reflects
            // the state at that moment.
            serverSendPusherData(sessionInfoProvider.getSessionInfo(protocolName()), "ServerClosingSession", pusherSessionsOrgChannel.getName());
        }
        if (pusherSessionsPlanChannel != null) {
            serverSendPusherData(sessionInfoProvider.getSessionInfo(protocolName()), "ServerClosingSession", pusherSessionsPlanChannel.getName());
        }
    }

    /**
     * A client sends ClientDisconnect to the plan channel first and then to the org channel.
     */
    private void sendClientDisconnectingSessionEventThroughAPI() {
        if (pusherSessionsPlanChannel != null) {
            serverSendPusherData(sessionInfoProvider.getSessionInfo(protocolName()), "ClientDisconnect", pusherSessionsPlanChannel.getName());
        }
        if (pusherSessionsOrgChannel != null) {
            serverSendPusherData(sessionInfoProvider.getSessionInfo(protocolName()), "ClientDisconnect", pusherSessionsOrgChannel.getName());
        }
    }

    private void sendServerInfoToOrgChannelEventThroughAPI() {
        if (pusherSessionsOrgChannel != null) {
            serverSendPusherData(sessionInfoProvider.getSessionInfo(protocolName()), "ServerInfo", pusherSessionsOrgChannel.getName());
        }
    }

    private void serverSendPusherData(SessionInfo sessionInfo, String event, String channelName) {
        // Drops the event without logging when the session info, event or channel is null.
        if (sessionInfo == null || event == null || channelName == null) {
            // JUST A SAFETY NET
        } else {
            callPusherActionApi(sessionInfo, event, channelName);
        }
    }

    private void serverSendPusherData(String event, String channelName) {
        if (event == null || channelName == null) {
            // JUST A SAFETY NET
        } else {
            // Passes null session info, so the payload's data attribute is empty.
            callPusherActionApi(null /*sessionInfo*/, event, channelName);
        }
    }

    private void sendNewServerAvailableEventThroughAPI() {
        if (pusherSessionsOrgChannel != null) {
            serverSendPusherData(sessionInfoProvider.getSessionInfo(protocolName()), "NewServerAvailable", pusherSessionsOrgChannel.getName());
        }
    }

    private void sendClientInfoToPlanChannelEventThroughAPI() {
        if (pusherSessionsPlanChannel != null) {
            serverSendPusherData(sessionInfoProvider.getSessionInfo(protocolName()), "ClientInfo", pusherSessionsPlanChannel.getName());
        }
    }

    /**
     * Nests the values as event, then data, then attributes, where the attributes hold the
     * channel, the event name and the session info, and serialises this with gson. Returns null if
     * building or serialising throws, after logging the message.
     */
    private String createPusherDataPayload(SessionInfo sessionInfo, String event, String channelName) {
        String dataPayload = null;
        try {
            PusherSessionEvent pusherSessionEvent = new PusherSessionEvent();
            PusherSessionEventData pusherSessionEventData = new PusherSessionEventData();
            PusherSessionEventAttributes pusherSessionEventAttributes = new PusherSessionEventAttributes();
            pusherSessionEventAttributes.setChannel(channelName);
            pusherSessionEventAttributes.setEvent(event);

            pusherSessionEventAttributes.setData(sessionInfo);

            pusherSessionEventData.setAttributes(pusherSessionEventAttributes);

            pusherSessionEvent.setData(pusherSessionEventData);
            dataPayload = gson.toJson(pusherSessionEvent);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return dataPayload;
    }


    private void callPusherActionApi(SessionInfo sessionInfo, String event, String channel) {
        String dataPayload = createPusherDataPayload(sessionInfo, event, channel);
        // The JSON string is handed to SendPusherSessionEventWorker as input data. The worker, not
        // this class, performs the actual send.
        OneTimeWorkRequest sendPusherEventRequest = new OneTimeWorkRequest.Builder(SendPusherSessionEventWorker.class)
                .setInputData(SendPusherSessionEventWorker.createInputData(dataPayload))
                .build();

        // Every event shares one unique work name with APPEND. Each new request is chained after
        // any pending one, so events go out in the order they were enqueued.
        WorkManager
                .getInstance(MusicStandApplication.getContext())
                .enqueueUniqueWork(
                        "com.elrinix.musicstand.sessions.pusher.SESSIONS_WORK",
                        ExistingWorkPolicy.APPEND, sendPusherEventRequest);

    }

    @Override
    protected void subscribeToOrgChannel(int organizationId) {
        // Keeps the returned channel so later comparisons and sends can use its name. Binding
        // waits for onSubscriptionSucceeded.
        pusherSessionsOrgChannel = pusher.subscribe(generateOrgChannelName(organizationId), pusherSessionsChannelEventListener);
    }

    @Override
    protected void subscribeToPlanChannel(int organizationId, int serviceTypeId, String uuid) {
        // The plan channel name is built from the organisation id, service type id and uuid, so
        // each combination gets its own channel.
        pusherSessionsPlanChannel = pusher.subscribe(generatePlanChannelName(organizationId, serviceTypeId, uuid), pusherSessionsChannelEventListener);
    }

    @Override
    protected boolean sendDataWithPusher(P2PCommand command) {

        // The command is attached to the current session info, and that object is sent as the
        // event data.
        SessionInfo sessionInfo = sessionInfoProvider.getSessionInfo(protocolName());

        if (sessionInfo != null) {
            if (pusherSessionsPlanChannel != null) {
                // With a null command, the session info is still sent, just without setting a
                // command.
                if (command != null) {
                    sessionInfo.setCommand(convertToCommands(command));
                }
                serverSendPusherData(sessionInfo, "P2PCommand", pusherSessionsPlanChannel.getName());
            }
        }

        // Returns true in every case, including when no session info or plan channel exists and
        // nothing was sent.
        return true;
    }

    @Override
    protected void connectToPusher() {

        // The first call creates the client and registers connectionEventListener for all state
        // changes. Later calls reconnect the existing client, which keeps its listener.
        if (pusher == null) {

            pusher = new Pusher("YOUR_PUSHER_APP_KEY");
            pusher.connect(connectionEventListener, ConnectionState.ALL);
        } else {
            pusher.connect();
        }
    }

    @Override
    protected String getOrgChannelName() {
        // Format pattern with one %s slot.
        return "music_stand_org_%s";
    }

    @Override
    protected String getPlanChannelName() {
        // Format pattern with three %s slots, matching the three values passed to
        // generatePlanChannelName.
        return "music_stand_org_%s_plan_%s_uuid_%s";
    }

    /**
     * Returns null when the JSON cannot be parsed, which is why the listener null-checks before
     * reading the UUID, peer id or command.
     */
    private SessionInfo parseSessionInfo(String data) {
        SessionInfo sessionInfo = null;
        try {
            Gson jsonMapper = new Gson();
            sessionInfo = jsonMapper.fromJson(data, SessionInfo.class);
        } catch (Exception e) {
            Log.e(TAG, "Unable to parse session info:" + e.getMessage());
        }
        return sessionInfo;
    }

    @Override
    protected void unSubscribeFromOrgChannel() {
        // Unbinding happens only while the subscription flag is set, mirroring the binds made in
        // onSubscriptionSucceeded.
        if (pusherSessionsOrgChannel != null && pusherSessionsOrgChannelSubscribed) {
            pusherSessionsOrgChannel.unbind("NewServerAvailable", pusherSessionsChannelEventListener);
            pusherSessionsOrgChannel.unbind("ServerInfo", pusherSessionsChannelEventListener);
            pusherSessionsOrgChannel.unbind("ServerClosingSession", pusherSessionsChannelEventListener);
            pusherSessionsOrgChannel.unbind("ClientDisconnect", pusherSessionsChannelEventListener);
            pusherSessionsOrgChannel.unbind("ServerRollCall", pusherSessionsChannelEventListener);
        }
        if (pusher != null && pusherSessionsOrgChannelSubscribed) {

            // Unsubscribing is attempted only while connected, and any failure is logged instead
            // of thrown.
            if (pusher.getConnection().getState() == ConnectionState.CONNECTED) {
                try {
                    pusher.unsubscribe(pusherSessionsOrgChannel.getName());
                } catch (Exception e) {
                    Log.e(TAG, "Error unsubscribing from plan Sessions Org pusher channel: " + e.getMessage());
                }
            }
            // The flag is cleared even when not connected or when unsubscribe threw, so a second
            // call skips the unbinding and unsubscribing.
            pusherSessionsOrgChannelSubscribed = false;
        }

        // Posted on every call, even when nothing was subscribed.
        postStateChangedEvent();
    }

    @Override
    protected void unSubscribeFromPlanChannel() {

        if (pusherSessionsPlanChannel != null && pusherSessionsPlanChannelSubscribed) {
            pusherSessionsPlanChannel.unbind("ServerClosingSession", pusherSessionsChannelEventListener);
            pusherSessionsPlanChannel.unbind("ClientInfo", pusherSessionsChannelEventListener);
            pusherSessionsPlanChannel.unbind("ClientDisconnect", pusherSessionsChannelEventListener);
            pusherSessionsPlanChannel.unbind("P2PCommand", pusherSessionsChannelEventListener);
        }
        // Same sequence as the org channel: unsubscribe only when connected, then clear the flag
        // regardless of the outcome.
        if (pusher != null && pusherSessionsPlanChannelSubscribed) {

            if (pusher.getConnection().getState() == ConnectionState.CONNECTED) {
                try {
                    pusher.unsubscribe(pusherSessionsPlanChannel.getName());
                } catch (Exception e) {
                    Log.e(TAG, "Error unsubscribing from plan Sessions Plan pusher channel: " + e.getMessage());
                }
            }
            pusherSessionsPlanChannelSubscribed = false;
        }

        postStateChangedEvent();
    }


    // The first element is the numeric command code, the last one the message id.
    private P2PCommand convertFromCommands(Object[] commands) {
        // A null or empty array leaves the id at -1, which falls to the default case and yields an
        // unknown command.
        int commandId = -1;
        if (commands != null && commands.length > 0) {
            // Values are read through Number.intValue() because JSON parsing may return numbers as
            // a type other than Integer.
            commandId = ((Number) commands[0]).intValue();
        }
        P2PCommand p2PCommand = null;
        try {
            switch (commandId) {
                // Example: the array [111, 5, 2, 9, "Org", "m1"] gives load_plan with plan 5,
                // service type 2, legacy org 9, name Org and message id m1.
                case 111:
                    int planId = ((Number) commands[1]).intValue();
                    int serviceTypeId = ((Number) commands[2]).intValue();
                    int legacyOrgId = ((Number) commands[3]).intValue();
                    String orgName = (String) commands[4];
                    String messageId = (String) commands[5];
                    p2PCommand = new P2PCommand("load_plan");
                    p2PCommand.setAttribute("plan_id", planId);
                    p2PCommand.setAttribute("service_type_id", serviceTypeId);
                    p2PCommand.setAttribute("legacy_org_id", legacyOrgId);
                    p2PCommand.setAttribute("org_name", orgName);
                    p2PCommand.setMessageId(messageId);
                    break;
                case 112:
                    String serverAltPeerId = (String) commands[1];
                    messageId = (String) commands[2];
                    p2PCommand = new P2PCommand("server_alt_peer_id");
                    p2PCommand.setAttribute("server_alt_peer_id", serverAltPeerId);
                    p2PCommand.setMessageId(messageId);
                    break;
                case 113:
                    messageId = (String) commands[1];
                    p2PCommand = new P2PCommand("session_closing");
                    p2PCommand.setMessageId(messageId);
                    break;
                // Example: [222, 3, 1, "m7"] gives show_page with page 3, item index 1 and message
                // id m7.
                case 222:
                    int pageIndex = ((Number) commands[1]).intValue();
                    int itemIndex = ((Number) commands[2]).intValue();
                    messageId = (String) commands[3];
                    p2PCommand = new P2PCommand("show_page");
                    p2PCommand.setAttribute("page", pageIndex);
                    p2PCommand.setAttribute("item_index", itemIndex);
                    p2PCommand.setMessageId(messageId);
                    break;
                case 223:
                    int index = ((Number) commands[1]).intValue();
                    messageId = (String) commands[2];
                    p2PCommand = new P2PCommand("pick_plan_item");
                    p2PCommand.setAttribute("item_index", index);
                    p2PCommand.setMessageId(messageId);
                    break;
                case 224:
                    pageIndex = ((Number) commands[1]).intValue();
                    messageId = (String) commands[2];
                    p2PCommand = new P2PCommand("goto_page");
                    p2PCommand.setAttribute("page", pageIndex);
                    p2PCommand.setMessageId(messageId);
                    break;
                case 225:
                    int refreshType = ((Number) commands[1]).intValue();
                    messageId = (String) commands[2];
                    p2PCommand = new P2PCommand("refresh_plan");
                    p2PCommand.setAttribute("refresh_type", refreshType);
                    p2PCommand.setMessageId(messageId);
                    break;
                case 226:
                    messageId = (String) commands[1];
                    p2PCommand = new P2PCommand("close_pdf_view");
                    p2PCommand.setMessageId(messageId);
                    break;
                case 227:
                    refreshType = ((Number) commands[1]).intValue();
                    int legacyUserId = ((Number) commands[2]).intValue();
                    messageId = (String) commands[3];
                    p2PCommand = new P2PCommand("refresh_plan_if_same_user");
                    p2PCommand.setAttribute("refresh_type", refreshType);
                    p2PCommand.setAttribute("legacy_user_id", legacyUserId);
                    p2PCommand.setMessageId(messageId);
                    break;
                case 555:
                    messageId = (String) commands[1];
                    p2PCommand = new P2PCommand("client_request_play");
                    p2PCommand.setMessageId(messageId);
                    break;
                // An unrecognised code yields an unknown command with no message id.
                default:
                    p2PCommand = new P2PCommand("unknown");
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error encountered while converting to P2PCommand: " + e.getMessage());
            p2PCommand = new P2PCommand("unknown");
        }
        return p2PCommand;

    }

    // Encodes the command as [code, attributes..., messageId], or null for unsupported commands.
    private Object[] convertToCommands(P2PCommand p2PCommand) {
        List<Object> commandsList = new ArrayList<>();
        // Each case must write its attributes in the same order that convertFromCommands reads
        // them for the same code.
        switch (p2PCommand.getCommand()) {
            // Example: load_plan with plan 5, service type 2, legacy org 9 and name Org becomes
            // [111, 5, 2, 9, "Org", messageId].
            case "load_plan":
                commandsList.add(111);
                commandsList.add(p2PCommand.getAttribute("plan_id"));
                commandsList.add(p2PCommand.getAttribute("service_type_id"));
                commandsList.add(p2PCommand.getAttribute("legacy_org_id"));
                commandsList.add(p2PCommand.getAttribute("org_name"));
                break;
            case "server_alt_peer_id":
                commandsList.add(112);
                commandsList.add(p2PCommand.getAttribute("server_alt_peer_id"));
                break;
            case "session_closing":
                commandsList.add(113);
                break;
            case "show_page":
                commandsList.add(222);
                commandsList.add(p2PCommand.getAttribute("page"));
                commandsList.add(p2PCommand.getAttribute("item_index"));
                break;
            case "pick_plan_item":
                commandsList.add(223);
                commandsList.add(p2PCommand.getAttribute("item_index"));
                break;
            case "goto_page":
                commandsList.add(224);
                commandsList.add(p2PCommand.getAttribute("page"));
                break;
            case "refresh_plan":
                commandsList.add(225);
                commandsList.add(p2PCommand.getAttribute("refresh_type"));
                break;
            case "refresh_plan_if_same_user":
                commandsList.add(227);
                commandsList.add(p2PCommand.getAttribute("refresh_type"));
                commandsList.add(p2PCommand.getAttribute("legacy_user_id"));
                break;
            case "close_pdf_view":
                commandsList.add(226);
                break;
            case "client_request_play":
                commandsList.add(555);
                // A command string with no matching case leaves the list empty.
                break;
        }
        // The message id is added last only when a code was written, so unsupported commands
        // produce null instead of a lone id.
        if (commandsList.size() > 0) {
            commandsList.add(p2PCommand.getMessageId());
        }
        return commandsList.size() > 0 ? commandsList.toArray() : null;
    }

}
