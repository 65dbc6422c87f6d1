package com.elrinix.pco.authorization.oauth20;

import org.json.JSONException;
import org.json.JSONObject;

import i.a.d.OAuth20Token;

/**
 * The API's OAuth 2.0 token format
 */
public class PCOOAuth20Api {

    /**
     * Reads a token from the token endpoint's JSON (access_token, refresh_token, token_type,
     * expires_in, created_at, scope). The whole JSON is kept with the token, so the refresh token
     * can be read from it later.
     */
    public static class TokenExtractor {

        public OAuth20Token extract(String body) {
            try {
                return new OAuth20Token(new JSONObject(body).getString("access_token"), body);
            } catch (JSONException e) {
                throw new IllegalArgumentException("No access token in the token response", e);
            }
        }
    }
}
