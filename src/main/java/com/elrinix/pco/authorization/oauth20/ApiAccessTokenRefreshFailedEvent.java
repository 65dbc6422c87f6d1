package com.elrinix.pco.authorization.oauth20;

/**
 * Posted when a token refresh fails. Carries no data.
 */
public class ApiAccessTokenRefreshFailedEvent {
}
