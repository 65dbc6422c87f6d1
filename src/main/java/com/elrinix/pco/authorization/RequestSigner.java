package com.elrinix.pco.authorization;

import android.content.Context;

/**
 * Adds the stored credentials to outgoing API requests and URLs, and refreshes them when the
 * server rejects them.
 */
public interface RequestSigner {

    /**
     * The request is whatever the API client builds: an HttpURLConnection or an OkHttp
     * Request.Builder.
     */
    void signRequest(Object request, Context context) throws InterruptedException;

    String signURL(String url, Context context) throws InterruptedException;

    boolean refreshAccessToken(Context context) throws InterruptedException;

    boolean shouldRefreshAccessToken(int statusCode);
}
