/*
 * Immutable message holding the peer id of a dropped connection, with a bracketed toString for
 * logging.
 */
package com.elrinix.musicstand.sessions.events;

public class ConnectionDisconnectedEvent {

    public final String peerId ;

    public ConnectionDisconnectedEvent(String peerId) {
        this.peerId = peerId;
    }

    public String toString(){
        return "ConnectionDisconnectedEvent [peerId="
                + peerId
                + "]";
    }
}
