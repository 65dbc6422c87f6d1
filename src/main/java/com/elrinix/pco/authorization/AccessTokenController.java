/*
 * Stores the token as two default shared preference entries that are written and removed together.
 * get rebuilds a token from both, set writes both in one edit, clear removes both, and isAvailable
 * looks only at the access token entry.
 */
package com.elrinix.pco.authorization;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import i.a.d.OAuth20Token;

/**
 * Keeps the current OAuth 2.0 token in the default shared preferences: the access token and the
 * JSON the token endpoint returned (which holds the refresh token).
 */
public class AccessTokenController {

    private static final String ACCESS_TOKEN_KEY = "com.elrinix.pco.authorization.access_token";
    private static final String ACCESS_TOKEN_JSON_KEY = "com.elrinix.pco.authorization.access_token_json";

    /**
     * Null when no token is stored.
     */
    public OAuth20Token get(Context context) {
        String accessToken = PreferenceManager.getDefaultSharedPreferences(context).getString(ACCESS_TOKEN_KEY, null);
        // Only the access token decides whether a token exists; the JSON entry may still be null.
        if (accessToken == null) {
            return null;
        }
        return new OAuth20Token(accessToken,
                PreferenceManager.getDefaultSharedPreferences(context).getString(ACCESS_TOKEN_JSON_KEY, null));
    }

    public void set(Context context, OAuth20Token accessToken) {
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so a get right after sees the new token. accessToken must not be null.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(ACCESS_TOKEN_KEY, accessToken.getAccessToken())
                .putString(ACCESS_TOKEN_JSON_KEY, accessToken.getJson())
                .apply();
    }

    public void clear(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(ACCESS_TOKEN_KEY)
                .remove(ACCESS_TOKEN_JSON_KEY)
                .apply();
    }

    public boolean isAvailable(Context context) {
        // Unlike get, an empty stored string counts here as no token.
        return !TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(context).getString(ACCESS_TOKEN_KEY, null));
    }
}
