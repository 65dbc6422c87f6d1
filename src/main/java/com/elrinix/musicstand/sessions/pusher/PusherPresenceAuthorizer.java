/*
 * Authorizes Pusher presence-channel subscriptions by passing each request to the organization API
 * with the person id, app name, a fresh UUID and the member data taken from a UserInfoProvider.
 * The provider is asked again on every authorization, so the data reflects the device's current
 * role and session.
 */
package com.elrinix.musicstand.sessions.pusher;

import android.content.Context;

import com.elrinix.musicstand.sessions.SessionIdGenerator;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.pusher.client.Authorizer;

import java.util.HashMap;
import java.util.Map;

public class PusherPresenceAuthorizer implements Authorizer {

    private int personId;
    private String appName;
    private UserInfoProvider userInfoProvider;
    private Context context;
    private OrganizationApi organizationApi;

    public PusherPresenceAuthorizer(int personId, String appName, UserInfoProvider userInfoProvider, Context context, OrganizationApi organizationApi) {
        this.personId = personId;
        this.appName = appName;
        this.userInfoProvider = userInfoProvider;
        this.context = context;
        this.organizationApi = organizationApi;
    }

    @Override
    public String authorize(String channelName, String socketId) {
        UserInfo userInfo = userInfoProvider.getUserInfo();
        Map<String, Object> sessionInfoMap = new HashMap<>();
        if (userInfo != null) {
            if (userInfo.getSessionInfo() != null) {
                sessionInfoMap = userInfo.getSessionInfo().createSessionInfoMap();
            }
        }

        return organizationApi.authorizePusherChannel(
                personId,
                channelName,
                socketId,
                appName,
                SessionIdGenerator.generateUUID(),
                sessionInfoMap,
                (userInfo != null && userInfo.isServer()),
                context);
    }
}
