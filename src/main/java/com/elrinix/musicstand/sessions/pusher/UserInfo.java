/*
 * Presence identity of one channel member, parsed from a member's info JSON and built locally by
 * getUserInfo. The server flag decides where a member goes: servers join the server list from the
 * org channel, and non-servers join the client list from the plan channel.
 */
package com.elrinix.musicstand.sessions.pusher;

import com.google.gson.annotations.SerializedName;
import com.elrinix.musicstand.sessions.SessionInfo;

public class UserInfo {

    @SerializedName("server")
    private boolean server;
    @SerializedName("session_info")
    private SessionInfo sessionInfo;

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public boolean isServer() {
        return server;
    }

    public void setServer(boolean server) {
        this.server = server;
    }

    public void setSessionInfo(SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "server=" + server +
                ", sessionInfo=" + sessionInfo +
                '}';
    }
}
