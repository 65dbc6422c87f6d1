/*
 * Supplies OkHttp-backed HttpURLConnection objects to the base client and adds PATCH calls. Two
 * OkHttpClient instances live in static fields, each built lazily under its own lock, so every
 * instance of this class shares them. One keeps OkHttp's default retry on connection failure and
 * the other turns it off. getConnectionForMethod opens POST on the non-retrying client and every
 * other method on the retrying one. On devices older than Lollipop, both clients are limited to
 * TLS 1.1 and 1.2 with a custom socket factory.
 */
package com.elrinix.pco.api;

import android.content.Context;
import android.util.Log;

import com.elrinix.pco.authorization.RequestSigner;
import com.elrinix.pco.network.UserAgentInfoProvider;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;
import okhttp3.TlsVersion;

public class OkHttpUrlConnectionApiClient extends HttpUrlConnectionApiClient {

    /**
     * Becomes the user agent extra text, giving "OkHttpUrlConnectionApiClient/1.0".
     */
    private static final String NAME = "OkHttpUrlConnectionApiClient";

    /**
     * Each instance wraps the shared static clients in its own factories, so building many
     * instances adds no further OkHttp clients.
     */
    private final OkUrlFactory retryingOkUrlFactory;
    private final OkUrlFactory nonRetryingOkUrlFactory;


    private static OkHttpClient retryingOkHttpClient;
    private static final Object retryingOkHttpClientLock = new Object();

    private static OkHttpClient nonRetryingOkHttpClient;
    private static final Object nonRetryingOkHttpClientLock = new Object();

    public OkHttpUrlConnectionApiClient(UserAgentInfoProvider userAgentInfoProvider, RequestSigner requestSigner, ApiVersionHandler apiVersionHandler) {
        super(userAgentInfoProvider, requestSigner, apiVersionHandler);
        this.retryingOkUrlFactory = new OkUrlFactory(getRetryingOkHttpClient());
        this.nonRetryingOkUrlFactory = new OkUrlFactory(getNonRetryingOkHttpClient());
    }

    private OkHttpClient getNonRetryingOkHttpClient() {
        synchronized (nonRetryingOkHttpClientLock) {
            // The first caller builds the client while holding the lock, and every later caller,
            // from any instance, gets the same object back.
            if (nonRetryingOkHttpClient == null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // With retry turned off, a connection failure surfaces as an IOException instead
                // of the request being sent again.
                builder.retryOnConnectionFailure(false);
                if (!AndroidRuntimeUtils.hasLollipop()) {
                    setupLegacyHttpClient(builder);
                }
                nonRetryingOkHttpClient = builder.build();
            }
            return nonRetryingOkHttpClient;
        }
    }

    private OkHttpClient getRetryingOkHttpClient() {
        synchronized (retryingOkHttpClientLock) {
            if (retryingOkHttpClient == null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                if (!AndroidRuntimeUtils.hasLollipop()) {
                    setupLegacyHttpClient(builder);
                }
                // Builder defaults are kept, so this client retries on connection failure.
                retryingOkHttpClient = builder.build();
            }
            return retryingOkHttpClient;
        }
    }

    private HttpURLConnection patchRequest(Context context, String url, String entityStr, String accept, String contentType) throws IOException, InterruptedException {
        HttpURLConnection urlConnection = getHttpUrlConnection(url, "PATCH");
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Accept", accept);
        urlConnection.setRequestProperty("Content-Type", contentType);
        signRequest(context, urlConnection);

        // As in the base POST builder, the length is the UTF-8 byte count and the body must match
        // it exactly.
        byte[] entityBytes = entityStr.getBytes("UTF-8");
        urlConnection.setFixedLengthStreamingMode(entityBytes.length);

        writeRequestBody(urlConnection, entityBytes);

        return urlConnection;
    }

    // Limits connections to TLS 1.1/1.2 through a custom socket factory
    private void setupLegacyHttpClient(OkHttpClient.Builder legacyBuilder) {
        legacyBuilder.connectionSpecs(Collections.singletonList(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_1, TlsVersion.TLS_1_2)
                .build()));
        // If the socket factory cannot be created, the error is only logged; the builder keeps its
        // default factory and the TLS version limit set above.
        try {
            legacyBuilder.sslSocketFactory(new LegacyTLSSocketFactory());
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            Log.e(TAG, "Error setting up SSL on HTTP client: " + e.getMessage());
        }
    }


    @Override
    public ApiResponseWithStatus doPatch(Context context, String url, String entityStr, String accept, String contentType) throws IOException, InterruptedException {
        String responseBodyStr = null;
        // Stays 0 when there is no network, as in the base class calls.
        int responseCode = 0;
        Map<String, String> rateLimitingHeaders = null;
        if (ApiUtils.getInstance().isNetworkAvailable(context)) {
            HttpURLConnection urlConnection = patchRequest(context, url, entityStr, accept, contentType);
            responseCode = urlConnection.getResponseCode();
            rateLimitingHeaders = getRateLimitingHeaders(urlConnection);
            // An error status makes getInputStream throw, so the error body is returned instead.
            try {
                responseBodyStr = readInputStream(urlConnection.getInputStream(), "UTF-8");
            } catch (IOException e) {
                InputStream errorStream = urlConnection.getErrorStream();
                responseBodyStr = readInputStream(errorStream, "UTF-8");
            }

            // At most one resend; it rebuilds, re-signs and rewrites the same PATCH body.
            if (shouldRefreshAccessToken(responseCode)) {
                boolean accessTokenRefreshed = refreshAccessToken(context);
                if (accessTokenRefreshed) {
                    urlConnection = patchRequest(context, url, entityStr, accept, contentType);
                    responseCode = urlConnection.getResponseCode();
                    rateLimitingHeaders = getRateLimitingHeaders(urlConnection);
                    try {
                        responseBodyStr = readInputStream(urlConnection.getInputStream(), "UTF-8");
                    } catch (IOException e) {
                        InputStream errorStream = urlConnection.getErrorStream();
                        responseBodyStr = readInputStream(errorStream, "UTF-8");
                    }
                }
            }

        }
        return new ApiResponseWithStatus(responseCode, responseBodyStr, rateLimitingHeaders);
    }

    // Non-idempotent methods use a client that does not retry on connection failure
    @Override
    protected HttpURLConnection getConnectionForMethod(URL url, String httpMethod) {
        // isMethodIdempotent is false only for POST, so GET, DELETE and PATCH all open on the
        // retrying client.
        if (isMethodIdempotent(httpMethod)) {
            return retryingOkUrlFactory.open(url);
        } else {
            return nonRetryingOkUrlFactory.open(url);
        }
    }

    @Override
    protected String provideUserAgentExtraInfo() {
        // Combined with NAME, this yields the fixed version suffix "/1.0" in every request's user
        // agent.
        return NAME + "/1.0";
    }

}
