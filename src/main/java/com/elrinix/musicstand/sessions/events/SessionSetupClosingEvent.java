/*
 * Field-less marker message with an empty constructor and no toString override.
 */
package com.elrinix.musicstand.sessions.events;

public class SessionSetupClosingEvent {

    public SessionSetupClosingEvent(){

    }
}
