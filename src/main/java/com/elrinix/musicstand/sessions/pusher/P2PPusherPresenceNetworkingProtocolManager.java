/*
 * Joins Pusher presence channels for music-stand sessions: one per organization, where servers
 * announce themselves, and one per plan, over which commands pass between a server and its
 * clients. One listener serves both channels and tells them apart by comparing the event's channel
 * name with the stored channels' names, so the channel fields must be set before their events
 * arrive. Member lists and join or leave callbacks feed the inherited server and client lists, and
 * client-P2PCommand events are decoded into PusherPresenceEventData and posted as command events.
 * The identity sent when authorizing comes from getUserInfo, which this class supplies to its
 * authorizer as the UserInfoProvider.
 */
package com.elrinix.musicstand.sessions.pusher;

import android.util.Log;

import com.elrinix.musicstand.application.MusicStandApplication;
import com.elrinix.musicstand.sessions.P2PCommand;
import com.elrinix.musicstand.sessions.SessionIdGenerator;
import com.elrinix.musicstand.sessions.SessionInfo;
import com.elrinix.musicstand.sessions.SessionInfoProvider;
import com.elrinix.musicstand.sessions.SessionsHelper;
import com.elrinix.pco.api.ApiConstants;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PresenceChannel;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.User;
import com.pusher.client.connection.ConnectionState;

import java.util.Set;

public class P2PPusherPresenceNetworkingProtocolManager extends BaseP2PPusherNetworkingProtocolManager implements UserInfoProvider {

    private static final String TAG = "P2PPusherPresenceNetworkingProtocolManager";

    /**
     * Assigned by subscribeToOrgChannel and subscribeToPlanChannel and kept after unsubscribing;
     * the listener matches incoming channel names against these channels' names.
     */
    private PresenceChannel pusherSessionsOrgChannel;
    private PresenceChannel pusherSessionsPlanChannel;
    /**
     * Obtained once in the constructor and used only to build the authorizer in connectToPusher.
     */
    private PeopleDataHelper peopleDataHelper;
    private OrganizationApi organizationApi;

    /**
     * Shared by both presence subscriptions and also bound to client-P2PCommand on the plan
     * channel once that subscription succeeds.
     */
    private PresenceChannelEventListener pusherSessionsChannelEventListener = new PresenceChannelEventListener() {
        @Override
        public void onAuthenticationFailure(String message, Exception e) {

        }

        @Override
        public void onEvent(PusherEvent event) {
            String channelName = event.getChannelName();
            String eventName = event.getEventName();
            String data = event.getData();
            // Only plan-channel events are decoded; anything arriving on the org channel is
            // dropped here.
            if (channelName.equals(pusherSessionsPlanChannel.getName())) {
                // we received an event from our plan channel
                if (eventName.equals("client-P2PCommand")) {
                    // it was one of our expected commands
                    // process it
                    try {
                        // Any failure while decoding the JSON or posting the command is caught and
                        // logged, and that event is dropped.
                        PusherPresenceEventData eventData = gson.fromJson(data, PusherPresenceEventData.class);
                        postCommandEvent(eventData.getP2PCommand(), eventData.getSessionInfo());
                    } catch (Exception e) {
                        Log.e(TAG, "error processing event:" + e.getMessage());
                    }
                }
            }
        }

        @Override
        public void onSubscriptionSucceeded(String channelName) {
            processChannelSubscription(channelName);

        }

        @Override
        public void onUsersInformationReceived(String channelName, Set<User> users) {
            // process all preexisting users in room: server and clients
            if (channelName.equals(pusherSessionsOrgChannel.getName())) {
                // we received a list of current servers if any
                clearPusherServerList();
                // extract data
                for (User user : users) {
                    UserInfo userInfo = extractUserInfo(user);
                    // A member whose info could not be parsed comes back as null and is skipped.
                    if (userInfo != null) {
                        if (userInfo.isServer()) {
                            addDataToPusherServerList((userInfo.getSessionInfo()));
                        }
                    }
                }
            } else if (channelName.equals(pusherSessionsPlanChannel.getName())) {
                // we received a list of currently connected clients if any
                if (isServer()) {
                    clearConnectedDevices();
                    for (User user : users) {
                        UserInfo userInfo = extractUserInfo(user);
                        if (userInfo != null) {
                            if (!userInfo.isServer()) {
                                addDataToClientList((userInfo.getSessionInfo()));
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void userSubscribed(String channelName, User user) {
            if (channelName.equals(pusherSessionsOrgChannel.getName())) {
                // we received the connect of possibly a new server
                UserInfo userInfo = extractUserInfo(user);
                if (userInfo != null) {
                    if (userInfo.isServer()) {
                        addDataToPusherServerList((userInfo.getSessionInfo()));
                    }
                }
            } else if (channelName.equals(pusherSessionsPlanChannel.getName())) {
                // we received the connect of possibly a new client
                if (isServer()) {
                    UserInfo userInfo = extractUserInfo(user);
                    if (userInfo != null) {
                        if (!userInfo.isServer()) {
                            addDataToClientList((userInfo.getSessionInfo()));
                            // The server also posts a plan-to-play event keyed by the new client's
                            // peer id, after adding it to the client list.
                            postPlanToPlayEvent(userInfo.getSessionInfo().getPeerId());
                        }
                    }
                }
            }
        }

        @Override
        public void userUnsubscribed(String channelName, User user) {
            if (channelName.equals(pusherSessionsOrgChannel.getName())) {
                // we received the disconnect of possibly an exiting server
                    UserInfo userInfo = extractUserInfo(user);
                    if (userInfo != null) {
                        if (userInfo.isServer()) {
                            removeDataFromPusherServerList(userInfo.getSessionInfo());
                        }
                    }
            } else if (channelName.equals(pusherSessionsPlanChannel.getName())) {
                // we received the disconnect possibly a departing client
                if (isServer()) {
                    UserInfo userInfo = extractUserInfo(user);
                    if (userInfo != null) {
                        if (!userInfo.isServer()) {
                            removeDataFromClientList((userInfo.getSessionInfo()));
                            // The client is removed from the list before the disconnect event is
                            // posted with its peer id.
                            postClientDisconnectedEvent(userInfo.getSessionInfo().getPeerId());
                        }
                    }
                } else {
                    // we lost connection to server
                    UserInfo userInfo = extractUserInfo(user);
                    if (userInfo != null) {
                        if (userInfo.isServer()) {
                            // leave the plan channel once the server is gone
                            unSubscribeFromPlanChannel();
                        }
                    }
                }
            }
        }
    };

    /**
     * The helpers come from their factories once per manager; the base class receives the session
     * info provider.
     */
    public P2PPusherPresenceNetworkingProtocolManager(SessionInfoProvider sessionInfoProvider) {
        super(sessionInfoProvider);
        peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();
        organizationApi = ApiFactory.getInstance().createOrganizationApi();
    }

    /**
     * Parses the member's info JSON into UserInfo; returns null if parsing throws, and every
     * caller skips a null result.
     */
    private UserInfo extractUserInfo(User user) {
        UserInfo userInfo = null;
        try {
            String userJSON = user.getInfo();
            userInfo = gson.fromJson(userJSON, UserInfo.class);
        } catch (Exception e) {
            Log.e(TAG, "error extracting user info:" + e.getMessage());
        }
        return userInfo;
    }

    /**
     * Sets the subscribed flags that the unsubscribe methods check; the command binding happens
     * only after the plan subscription succeeds. The state-changed event is posted even when the
     * name matches neither channel.
     */
    private void processChannelSubscription(String channelName) {
        if (channelName.equals(pusherSessionsOrgChannel.getName())) {
            // we have subscribed to the org channel
            pusherSessionsOrgChannelSubscribed = true;
            onOrgSubscriptionSucceeded();
        } else if (channelName.equals(pusherSessionsPlanChannel.getName())) {
            // we have subscribed to the plan channel
            pusherSessionsPlanChannelSubscribed = true;
            pusherSessionsPlanChannel.bind("client-P2PCommand", pusherSessionsChannelEventListener);
            onPlanSubscriptionSucceeded();
        }
        // post event about the overall subscription state
        postStateChangedEvent();
    }

    /**
     * Hook for subclasses, called after the plan flag is set and the command listener bound, and
     * before the state-changed event.
     */
    protected void onPlanSubscriptionSucceeded() {
        // override
    }

    /**
     * Hook for subclasses, called after the org flag is set and before the state-changed event.
     */
    protected void onOrgSubscriptionSucceeded() {
        // override
    }

    /**
     * The first call builds the Pusher client with the presence authorizer and registers the
     * connection listener for every state; later calls only reconnect the existing client.
     */
    @Override
    protected void connectToPusher() {
        if (pusher == null) {
            // The authorizer gets the current person id, the app name and this manager, so each
            // authorization asks getUserInfo for the device's current identity.
            PusherPresenceAuthorizer authorizer = new PusherPresenceAuthorizer(
                    peopleDataHelper.getCurrentPersonId(MusicStandApplication.getContext()),
                    "music_stand", this, MusicStandApplication.getContext(),
                    organizationApi);
            PusherOptions options = new PusherOptions();
            options.setAuthorizer(authorizer);
            options.setCluster("us2");
            options.setEncrypted(true);

            // The app key depends on whether the API is in staging.
            String pusherAppKey = ApiConstants.isStaging() ? "YOUR_PUSHER_STAGING_APP_KEY" : "YOUR_PUSHER_PRODUCTION_APP_KEY";

            pusher = new Pusher(pusherAppKey, options);
            pusher.connect(connectionEventListener, ConnectionState.ALL);
        } else {
            pusher.connect();
        }
    }

    /**
     * Sends the current session info, plus the command when one is given, as a client event on the
     * plan channel. Nothing is sent without session info or a plan channel, and the method returns
     * true in every case, with send errors only logged.
     */
    @Override
    protected boolean sendDataWithPusher(P2PCommand command) {
        SessionInfo sessionInfo = sessionInfoProvider.getSessionInfo(protocolName());
        if (sessionInfo != null && pusherSessionsPlanChannel != null) {
            PusherPresenceEventData data = new PusherPresenceEventData();
            data.setSessionInfo(sessionInfo);
            // A null command still sends the session info, with the command left empty.
            if (command != null) {
                data.setP2PCommand(command);
            }
            try {
                PrivateChannel pc = pusher.getPresenceChannel(pusherSessionsPlanChannel.getName());
                // If the client no longer holds a presence channel of that name, nothing is
                // triggered.
                if (pc != null) {
                    pc.trigger("client-P2PCommand", gson.toJson(data));
                }
            } catch (Exception e) {
                Log.e(TAG, "Unable to send data with Pusher: " + e.getMessage());
            }
        }
        return true;
    }

    @Override
    protected void subscribeToOrgChannel(int orgId) {
        String orgName = generateOrgChannelName(orgId);
        pusherSessionsOrgChannel = pusher.subscribePresence(orgName, pusherSessionsChannelEventListener);
    }

    @Override
    protected void subscribeToPlanChannel(int orgId, int planId, String uuid) {
        String planName = generatePlanChannelName(orgId, planId, uuid);
        pusherSessionsPlanChannel = pusher.subscribePresence(planName, pusherSessionsChannelEventListener);
    }

    @Override
    protected void onConnectionStateDisconnected() {
        // do nothing
    }

    @Override
    protected void unSubscribeFromOrgChannel() {
        if (pusher != null) {
            if (pusherSessionsOrgChannelSubscribed) {
                if (pusher.getConnection().getState() == ConnectionState.CONNECTED) {
                    try {
                        pusher.unsubscribe(pusherSessionsOrgChannel.getName());
                    } catch (Exception e) {
                        Log.e(TAG,
                                "Error unsubscribing from plan Sessions Org pusher channel: " + e.getMessage());
                    }
                }
                pusherSessionsOrgChannelSubscribed = false;
            }
        }
        // post event about the overall subscription state
        postStateChangedEvent();
    }

    @Override
    protected void unSubscribeFromPlanChannel() {
        if (pusherSessionsPlanChannel != null && pusherSessionsPlanChannelSubscribed) {
            // Unbinding first stops command events from reaching the listener while the
            // unsubscribe is in progress.
            pusherSessionsPlanChannel.unbind("client-P2PCommand", pusherSessionsChannelEventListener);
        }
        if (pusher != null) {
            if (pusherSessionsPlanChannelSubscribed) {
                if (pusher.getConnection().getState() == ConnectionState.CONNECTED) {
                    try {
                        pusher.unsubscribe(pusherSessionsPlanChannel.getName());
                    } catch (Exception e) {
                        Log.e(TAG,
                                "Error unsubscribing from plan Sessions Plan pusher channel: " + e.getMessage());
                    }
                }
                pusherSessionsPlanChannelSubscribed = false;
            }
        }
        // post event about the overall subscription state
        postStateChangedEvent();
    }

    @Override
    protected void onCloseSession() {
    }

    @Override
    public UserInfo getUserInfo() {
        UserInfo info = new UserInfo();
        if (isClient()) {
            info.setServer(false);
        } else {
            info.setServer(true);
        }
        SessionInfo session = new SessionInfo();
        session.setDeviceOS("Android");
        session.setConnectionType(protocolName());
        session.setName(SessionIdGenerator.generateDeviceName());
        session.setPeerId(sessionPeerId());
        session.setOrgId(getOrganizationId());
        session.setPlanId(SessionsHelper.getCurrentPlanId(MusicStandApplication.getContext()));
        session.setUUID(SessionIdGenerator.generateUUID());
        info.setSessionInfo(session);
        return info;
    }

    @Override
    protected String getProtocolName() {
        return "PusherPresence";
    }

    @Override
    protected int getOrgIdForServer(SessionInfo sessionInfo) {
        return getOrganizationId();
    }

    @Override
    protected String getOrgChannelName() {
        // Pusher treats channels whose names start with presence- as presence channels; the single
        // placeholder takes the org id.
        return "presence-music_stand_org_%s";
    }

    @Override
    protected String getPlanChannelName() {
        // Placeholders take org id, plan id and uuid in that order.
        return "presence-music_stand_org_%s_plan_%s_uuid_%s";
    }

    @Override
    public int getOrganizationId() {
        // Read from the inherited organizationDataHelper using the application context.
        return organizationDataHelper.getCurrentOrganizationId(MusicStandApplication.getContext());
    }
}
