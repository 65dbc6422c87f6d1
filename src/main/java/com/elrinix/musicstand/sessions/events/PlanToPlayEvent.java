/*
 * Carries a connected peer's id; the Pusher base manager posts it through its main-looper handler.
 */
package com.elrinix.musicstand.sessions.events;

public class PlanToPlayEvent {

    public final String peerId ;


    public PlanToPlayEvent(String peerId) {
        this.peerId = peerId;
    }

    public String toString(){
        return "PlanToPlayEvent [peerId="
                + peerId
                + "]";
    }
}
