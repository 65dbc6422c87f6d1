package com.elrinix.pco.authorization.oauth20;

import android.net.Uri;

import com.elrinix.pco.api.ApiConstants;

/**
 * OAuth 2.0 endpoints and request formats of the API host
 */
public class OAuth20Constants {

    public static final String CLIENT_ID = "musicstand-android";

    /**
     * Where the authorize page sends the browser back with ?code=; it never loads, the WebView
     * catches it.
     */
    public static final String REDIRECT_URI = "musicstand://oauth/callback";

    public static final String SCOPE = "services people";

    /**
     * The page that signs the user in, with this app's client id, redirect URI and scope.
     */
    public static String getAuthorizeEndpoint() {
        return Uri.parse("https://" + ApiConstants.getUrl() + "/oauth/authorize").buildUpon()
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("scope", SCOPE)
                .build().toString();
    }

    /**
     * Form body that trades an authorization code for a token.
     */
    public static String getAuthorizationCodeBody(String code) {
        return new Uri.Builder()
                .appendQueryParameter("grant_type", "authorization_code")
                .appendQueryParameter("code", code)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("client_id", CLIENT_ID)
                .build().getEncodedQuery();
    }

    public static String getAccessTokenEndpoint() {
        return "https://" + ApiConstants.getUrl() + "/oauth/token";
    }

    /**
     * Form body of a refresh request; the one %s is the refresh token.
     */
    public static String getRefreshTokenBody() {
        return "grant_type=refresh_token&refresh_token=%s";
    }

    /**
     * Value of the "Authorization" header; the one %s is the access token.
     */
    public static String getBearerHeader() {
        return "Bearer %s";
    }
}
