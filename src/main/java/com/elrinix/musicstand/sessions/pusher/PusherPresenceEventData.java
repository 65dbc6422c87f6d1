/*
 * Gson payload of the client-P2PCommand event on a plan channel, written under the keys
 * session_info and command. sendDataWithPusher always fills session_info and leaves command null
 * when no command is given; onEvent reads both back to post the command.
 */
package com.elrinix.musicstand.sessions.pusher;

import com.google.gson.annotations.SerializedName;
import com.elrinix.musicstand.sessions.P2PCommand;
import com.elrinix.musicstand.sessions.SessionInfo;

public class PusherPresenceEventData {

    @SerializedName("session_info")
    private SessionInfo sessionInfo;
    @SerializedName("command")
    private P2PCommand p2PCommand;

    public P2PCommand getP2PCommand() {
        return p2PCommand;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public void setP2PCommand(P2PCommand p2PCommand) {
        this.p2PCommand = p2PCommand;
    }

    public void setSessionInfo(SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    @Override
    public String toString() {
        return "PusherPresenceEventData{" +
                "sessionInfo=" + sessionInfo +
                ", p2PCommand=" + p2PCommand +
                '}';
    }
}
