/*
 * Pairs a received command with the session info of its sender; the Pusher base manager builds and
 * posts it to the bus inside a runnable on its main-looper handler, through postCommandEvent.
 */
package com.elrinix.musicstand.sessions.events;

import com.elrinix.musicstand.sessions.P2PCommand;
import com.elrinix.musicstand.sessions.SessionInfo;

public class P2PCommandEvent {


    public final P2PCommand command;
    public final SessionInfo sourceSessionInfo;

    public P2PCommandEvent(P2PCommand command, SessionInfo sourceSessionInfo){
        this.command = command;
        this.sourceSessionInfo = sourceSessionInfo;
    }

    @Override
    public String toString(){
        return "P2PCommandEvent{" +
                "command=" + command +
                ", sourceSessionInfo=" + sourceSessionInfo +
                '}';
    }
}
