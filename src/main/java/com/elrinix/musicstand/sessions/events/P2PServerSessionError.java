/*
 * Carries the exception message when creating a server session fails; that message may be null.
 */
package com.elrinix.musicstand.sessions.events;

public class P2PServerSessionError {

    public final String error ;

    public P2PServerSessionError(String error) {
        this.error = error;
    }

    public String toString(){
        return "P2PServerSessionError [error="
                + error
                + "]";
    }
}
