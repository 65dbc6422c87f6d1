/*
 * Field-less marker message with only a no-argument constructor and no toString override.
 */
package com.elrinix.musicstand.sessions.events;

public class P2PInitializationError {

    public P2PInitializationError(){}
}
