/*
 * Maps the attributes of an access-token resource onto an AccessToken through the readAttribute
 * hook. Each recognised name consumes its value with a typed reader, and every other name is
 * consumed by skipValue so the reader stays on the next member.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.organization.AccessToken;
import com.elrinix.pco.models.organization.AccessTokens;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public class AccessTokenApiStreamParser extends BaseApiStreamParser<AccessToken, AccessTokens> {

    public AccessTokenApiStreamParser() {
        super(AccessToken.class, AccessTokens.class);
    }

    @Override
    protected void readAttribute(String attributeName, JsonReader reader, AccessToken accessToken) throws IOException {
        if (attributeName.equals("access_token")) {
            accessToken.setAccessToken(readString(reader));
        } else if (attributeName.equals("created_at")) {
            accessToken.setCreatedAt(readString(reader));
        } else if (attributeName.equals("expires_in")) {
            // readInt gives 0 for a JSON null or an unreadable number, so a missing expiry reads
            // as 0.
            accessToken.setExpiresIn(readInt(reader));
        } else if (attributeName.equals("refresh_token")) {
            accessToken.setRefreshToken(readString(reader));
        } else if (attributeName.equals("scope")) {
            accessToken.setScope(readString(reader));
        } else if (attributeName.equals("token_type")) {
            accessToken.setTokenType(readString(reader));
        } else {
            skipValue(reader, attributeName);
        }
    }

}
