package com.elrinix.pco.network;

/**
 * Supplies the User-Agent header value for outgoing requests.
 */
public interface UserAgentInfoProvider {

    /**
     * appNameVersion is the calling component's product token, e.g. "OkHttpApiClient/1.0".
     */
    String getUserAgentString(String appNameVersion);
}
