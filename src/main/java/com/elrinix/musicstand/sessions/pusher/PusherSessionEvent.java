/*
 * Gson-mapped wrapper that holds a PusherSessionEventData under the JSON key data; it offers a
 * setter and toString but no getter.
 */
package com.elrinix.musicstand.sessions.pusher;

import com.google.gson.annotations.SerializedName;

public class PusherSessionEvent {

    @SerializedName("data")
    private PusherSessionEventData data;

    public void setData(PusherSessionEventData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "PusherSessionEvent{" +
                "data=" + data +
                '}';
    }
}
