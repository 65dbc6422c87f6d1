/*
 * Gson-mapped attributes of a session event: channel name, event name and a SessionInfo payload,
 * under the keys channel, event and data. With only setters and toString, values are written into
 * it and never read through an accessor.
 */
package com.elrinix.musicstand.sessions.pusher;

import com.google.gson.annotations.SerializedName;
import com.elrinix.musicstand.sessions.SessionInfo;

public class PusherSessionEventAttributes {

    @SerializedName("channel")
    private String channel;
    @SerializedName("event")
    private String event;
    @SerializedName("data")
    private SessionInfo data;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setData(SessionInfo data) {
        this.data = data;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    @Override
    public String toString() {
        return "PusherSessionEventAttributes{" +
                "channel='" + channel + '\'' +
                ", event='" + event + '\'' +
                ", data=" + data +
                '}';
    }
}
