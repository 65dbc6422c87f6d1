/*
 * Declares a single lookup that resolves a session ID string to its SessionInfo.
 */
package com.elrinix.musicstand.sessions;

public interface SessionInfoProvider {
    SessionInfo getSessionInfo(String sessionID);
}
