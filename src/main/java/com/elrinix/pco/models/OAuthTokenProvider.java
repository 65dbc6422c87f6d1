package com.elrinix.pco.models;

/**
 * Supplies the OAuth token, its secret and the user id needed to switch to another account.
 */
public interface OAuthTokenProvider {

    String getOAuthToken();

    String getOAuthTokenSecret();

    int getLinkedAccountUserId();
}
