/*
 * Carries the message of an exception caught while creating a client session or joining a server;
 * that message may be null.
 */
package com.elrinix.musicstand.sessions.events;

public class P2PClientSessionError {

    public final String error ;

    public P2PClientSessionError(String error) {
        this.error = error;
    }

    public String toString(){
        return "P2ClientSessionError [error="
                + error
                + "]";
    }
}
