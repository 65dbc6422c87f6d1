/*
 * Immutable message carrying the peer id of a client that went away; the Pusher base manager posts
 * it through its main-looper handler.
 */
package com.elrinix.musicstand.sessions.events;

public class ClientDisconnectedEvent {
    public final String peerId;

    public ClientDisconnectedEvent(String peerId){
        this.peerId = peerId;
    }

    @Override
    public String toString(){
        return "ClientDisconnectedEvent{" +
                "peerId='" + peerId + '\'' +
                '}';
    }
}
