/*
 * Field-less signal that session state changed; the Pusher base manager posts it after list and
 * connection changes.
 */
package com.elrinix.musicstand.sessions.events;

public class StateChangedEvent {


    public StateChangedEvent(){}

    @Override
    public String toString(){
        return "P2PStateChangedEvent []";
    }
}
