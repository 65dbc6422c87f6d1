/*
 * Gson-mapped layer that nests PusherSessionEventAttributes under the key attributes, between
 * PusherSessionEvent and the attributes; it has only a setter and toString.
 */
package com.elrinix.musicstand.sessions.pusher;

import com.google.gson.annotations.SerializedName;

public class PusherSessionEventData {
    @SerializedName("attributes")
    private PusherSessionEventAttributes attributes;

    public void setAttributes(PusherSessionEventAttributes attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        return "PusherSessionEventData{" +
                "attributes=" + attributes +
                '}';
    }
}
