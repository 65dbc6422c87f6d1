/*
 * Implements ApiClient over OkHttp. Each public do* method first checks network availability and
 * sends one signed request through a private execute* helper. It records the status code and
 * rate-limit headers and, when the call fails and the request signer says a token refresh applies,
 * refreshes the token and sends the same request exactly once more. Requests are built by
 * getNewRequestBuilder and sent on one of two clients that differ only in connection-failure
 * retry, chosen by isMethodIdempotent. Results are wrapped in ApiResponseWithStatus, with status 0
 * and null headers and body when no network is available.
 */
package com.elrinix.pco.api;

import android.content.Context;

import com.elrinix.pco.api.organization.interfaces.FileTransferProgressListener;
import com.elrinix.pco.authorization.RequestSigner;
import com.elrinix.pco.network.UserAgentInfoProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpApiClient implements ApiClient {

    /**
     * Passed, as "OkHttpApiClient/1.0", to the user agent provider as extra info for the
     * User-Agent header.
     */
    private static final String NAME = "OkHttpApiClient";

    /**
     * Keeps OkHttp's default retry on connection failure; getClient uses it for every method
     * except POST.
     */
    private final OkHttpClient retryingClient;
    /**
     * Same 30-second read timeout as retryingClient but never silently resends after a connection
     * failure, so a POST body is not submitted twice by OkHttp itself.
     */
    private final OkHttpClient nonRetryingClient;
    private final UserAgentInfoProvider userAgentInfoProvider;
    private final RequestSigner requestSigner;
    private final ApiVersionHandler apiVersionHandler;

    public OkHttpApiClient(
            UserAgentInfoProvider userAgentInfoProvider,
            RequestSigner requestSigner,
            ApiVersionHandler apiVersionHandler) {
        retryingClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        nonRetryingClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();
        this.userAgentInfoProvider = userAgentInfoProvider;
        this.requestSigner = requestSigner;
        this.apiVersionHandler = apiVersionHandler;
    }

    /**
     * Each execute* helper follows the same order: build the base request with headers, attach the
     * method and body, let the signer add its data to the builder, then build and send
     * synchronously on the client for that method.
     */
    private Response executeDeleteRequest(Context context, String relativeURL) throws Exception {
        Request.Builder rb = getNewRequestBuilder(relativeURL).delete();
        requestSigner.signRequest(rb, context);
        Request request = rb.build();
        return getClient("DELETE").newCall(request).execute();
    }

    private Response executeGetRequest(Context context, String relativeURL) throws Exception {
        Request.Builder rb = getNewRequestBuilder(relativeURL).get();
        requestSigner.signRequest(rb, context);
        Request request = rb.build();
        return getClient("GET").newCall(request).execute();
    }

    /**
     * The part is named by partType with decodedPath as its file name, and it streams fis through
     * InputStreamRequestBody together with the progress listener.
     */
    private Response executeMultipartPost(Context context, String relativeURL,
                                          String partType, String decodedPath,
                                          String mimeTypeForURL, InputStream fis, FileTransferProgressListener listener) throws Exception {
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(partType, decodedPath,
                        new InputStreamRequestBody(MediaType.parse(mimeTypeForURL), fis, listener))
                .build();
        Request.Builder rb = getNewRequestBuilder(relativeURL).post(multipartBody);
        requestSigner.signRequest(rb, context);
        Request request = rb.build();
        return getClient("POST").newCall(request).execute();
    }

    private Response executePatchRequest(Context context, String relativeURL,
                                         String jsonBody, String accept, String contentType) throws Exception {
        // The charset is appended to the caller's type, so "application/json" becomes
        // "application/json; charset=utf-8" for the body, while the Content-Type header below
        // carries contentType as given.
        MediaType mediaType = MediaType.parse(contentType + "; charset=utf-8");
        Request.Builder rb = getNewRequestBuilder(relativeURL)
                .patch(RequestBody.create(mediaType, jsonBody))
                .addHeader("Accept", accept)
                .addHeader("Content-Type", contentType);
        requestSigner.signRequest(rb, context);
        Request request = rb.build();
        return getClient("PATCH").newCall(request).execute();
    }

    private Response executePostRequest(Context context, String relativeURL,
                                        String jsonBody, String accept, String contentType) throws Exception {
        MediaType mediaType = MediaType.parse(contentType + "; charset=utf-8");
        Request.Builder rb = getNewRequestBuilder(relativeURL)
                .post(RequestBody.create(mediaType, jsonBody))
                .addHeader("Accept", accept)
                .addHeader("Content-Type", contentType);
        requestSigner.signRequest(rb, context);
        Request request = rb.build();
        return getClient("POST").newCall(request).execute();
    }

    private OkHttpClient getClient(String method) {
        // Only "POST" selects the non-retrying client; "GET", "DELETE" and "PATCH" all get
        // retryingClient.
        return isMethodIdempotent(method) ? retryingClient : nonRetryingClient;
    }

    private Request.Builder getNewRequestBuilder(String relativeURL) throws MalformedURLException {
        // OkHttp's url(String) needs a complete http or https URL here, despite the parameter
        // name.
        Request.Builder rb = new Request.Builder().url(relativeURL);
        rb.addHeader("User-Agent", userAgentInfoProvider.getUserAgentString(provideUserAgentExtraInfo()));
        // The version handler receives the URL together with the live builder, so anything it sets
        // on the builder is part of the request that the signer later sees.
        apiVersionHandler.processApiEndpoint(new OkHttpEndpointSource(relativeURL, rb));
        return rb;
    }

    /**
     * Given an OkHttp Response, return the rate limiting-related response headers
     * in a Map
     */
    private Map<String, String> getRateLimitingHeaders(Response response) {
        // All four keys are always present in the map; a header missing from the response is
        // stored as a null value.
        Map<String, String> rateLimiting = new HashMap<String, String>();
        rateLimiting.put("X-PCO-API-Request-Rate-Limit", response.header("X-PCO-API-Request-Rate-Limit"));
        rateLimiting.put("X-PCO-API-Request-Rate-Period", response.header("X-PCO-API-Request-Rate-Period"));
        rateLimiting.put("X-PCO-API-Request-Rate-Count", response.header("X-PCO-API-Request-Rate-Count"));
        rateLimiting.put("Retry-After", response.header("Retry-After"));
        return rateLimiting;
    }

    /**
     * Provide extra user agent info for this client
     */
    private String provideUserAgentExtraInfo() {
        return NAME + "/1.0";
    }


    /**
     * Use the request signer to refresh the current access token
     */
    private boolean refreshAccessToken(Context context) throws InterruptedException {
        // Declares InterruptedException, so the do* methods may block here while the signer
        // obtains a new token.
        return requestSigner.refreshAccessToken(context);
    }

    /**
     * Check the given HTTP response code to see if we should refresh the access token
     */
    private boolean shouldRefreshAccessToken(int responseCode) {
        return requestSigner.shouldRefreshAccessToken(responseCode);
    }

    @Override
    public ApiResponseWithStatus doDelete(Context context, String relativeURL) throws Exception {
        // Stays 0 when the network check fails, which is how callers can tell that no request was
        // sent.
        int responseStatus = 0;
        Map<String, String> rateLimiting = null;
        if (ApiUtils.getInstance().isNetworkAvailable(context)) {
            // try-with-resources closes the first response before any refresh, so its connection
            // is released before the second call is made.
            try (Response response = executeDeleteRequest(context, relativeURL)) {
                responseStatus = response.code();
                rateLimiting = getRateLimitingHeaders(response);
            }
            // At most one extra attempt is made. For example, a 401 followed by a successful
            // refresh and a 200 on the resend returns 200. If the resend also fails, its status is
            // returned with no further attempt, and if the refresh fails the first status is kept.
            if (!ApiUtils.getInstance().apiCallSuccessful(responseStatus)) {
                if (shouldRefreshAccessToken(responseStatus)) {
                    if (refreshAccessToken(context)) {
                        try (Response response = executeDeleteRequest(context, relativeURL)) {
                            responseStatus = response.code();
                            rateLimiting = getRateLimitingHeaders(response);
                        }
                    }
                }
            }
        }
        // DELETE never returns a body; only the status and rate-limit headers are reported.
        return new ApiResponseWithStatus(responseStatus, null, rateLimiting);
    }

    @Override
    public ApiResponseWithStatus doGet(Context context, String relativeURL) throws Exception {
        int responseStatus = 0;
        Map<String, String> rateLimiting = null;
        String responseBody = null;
        if (ApiUtils.getInstance().isNetworkAvailable(context)) {
            try (Response response = executeGetRequest(context, relativeURL)) {
                responseStatus = response.code();
                rateLimiting = getRateLimitingHeaders(response);
                // Unlike the other methods, GET reads the body only on success. string() must run
                // inside the try block, because the body cannot be read after the response is
                // closed.
                if (ApiUtils.getInstance().apiCallSuccessful(responseStatus)
                        && response.body() != null) {
                    responseBody = response.body().string();
                }
            }
            if (!ApiUtils.getInstance().apiCallSuccessful(responseStatus)) {
                if (shouldRefreshAccessToken(responseStatus)) {
                    if (refreshAccessToken(context)) {
                        try (Response response = executeGetRequest(context, relativeURL)) {
                            responseStatus = response.code();
                            rateLimiting = getRateLimitingHeaders(response);
                            if (ApiUtils.getInstance().apiCallSuccessful(responseStatus)
                                    && response.body() != null) {
                                responseBody = response.body().string();
                            }
                        }
                    }
                }
            }
        }
        return new ApiResponseWithStatus(responseStatus, responseBody, rateLimiting);
    }

    // The attachment request is sent without signing
    @Override
    public InputStream doGetStreamForAttachment(Context context, String relativeURL)
            throws IOException {
        // Returns null when offline or when the response is unsuccessful or has no body. No token
        // refresh or resend is attempted here.
        InputStream attachmentStream = null;
        if (ApiUtils.getInstance().isNetworkAvailable(context)) {
            Request.Builder rb = getNewRequestBuilder(relativeURL).get();
            Request request = rb.build();
            // This response is not in try-with-resources because the returned byte stream reads
            // from it. On success the caller owns the stream and must close it to release the
            // connection.
            Response response = getClient("GET").newCall(request).execute();
            int responseStatus = response.code();
            if (ApiUtils.getInstance().apiCallSuccessful(responseStatus)
                    && response.body() != null) {
                attachmentStream = response.body().byteStream();
            } else {
                // On failure nothing is handed out, so the response is closed here to free the
                // connection.
                response.close();
            }
        }
        return attachmentStream;
    }

    @Override
    public ApiResponseWithStatus doMultipartPost(Context context,
                                                 String relativeURL, InputStream fis,
                                                 String partType, String decodedPath, String mimeTypeForURL,
                                                 FileTransferProgressListener listener) throws Exception {
        int responseStatus = 0;
        Map<String, String> rateLimiting = null;
        String responseBody = null;
        if (ApiUtils.getInstance().isNetworkAvailable(context)) {
            // The whole upload is buffered in memory so that each attempt can be given a fresh
            // ByteArrayInputStream. The original stream can be read only once, but a resend after
            // token refresh needs the bytes again. Memory use grows with the file size.
            byte[] fileBytes = ApiUtils.getInstance().readFully(fis);
            try (Response response = executeMultipartPost(context,
                    relativeURL, partType, decodedPath, mimeTypeForURL,
                    new ByteArrayInputStream(fileBytes), listener);) {
                responseStatus = response.code();
                rateLimiting = getRateLimitingHeaders(response);
                // The body is read whatever the status, so error responses from POST, PATCH and
                // multipart calls reach the caller.
                if (response.body() != null) {
                    responseBody = response.body().string();
                }
            }
            if (!ApiUtils.getInstance().apiCallSuccessful(responseStatus)) {
                if (shouldRefreshAccessToken(responseStatus)) {
                    if (refreshAccessToken(context)) {
                        try (Response response = executeMultipartPost(context,
                                relativeURL, partType, decodedPath, mimeTypeForURL,
                                new ByteArrayInputStream(fileBytes), listener);) {
                            responseStatus = response.code();
                            rateLimiting = getRateLimitingHeaders(response);
                            // On the resend, the body from the first attempt is replaced, or set
                            // to null when the second response has none.
                            responseBody = response.body() != null ? response.body().string() : null;
                        }
                    }
                }
            }
        }
        return new ApiResponseWithStatus(responseStatus, responseBody, rateLimiting);
    }

    @Override
    public ApiResponseWithStatus doPatch(
            Context context, String relativeURL, String jsonBody, String accept, String contentType) throws Exception {
        int responseStatus = 0;
        Map<String, String> rateLimiting = null;
        String responseBody = null;
        if (ApiUtils.getInstance().isNetworkAvailable(context)) {
            try (Response response = executePatchRequest(context, relativeURL, jsonBody, accept, contentType)) {
                responseStatus = response.code();
                rateLimiting = getRateLimitingHeaders(response);
                if (response.body() != null) {
                    responseBody = response.body().string();
                }
            }
            if (!ApiUtils.getInstance().apiCallSuccessful(responseStatus)) {
                if (shouldRefreshAccessToken(responseStatus)) {
                    if (refreshAccessToken(context)) {
                        try (Response response = executePatchRequest(context, relativeURL, jsonBody, accept, contentType)) {
                            responseStatus = response.code();
                            rateLimiting = getRateLimitingHeaders(response);
                            // Resend after refresh; the returned status, headers and body all come
                            // from this second response.
                            responseBody = response.body() != null ? response.body().string() : null;
                        }
                    }
                }
            }
        }
        return new ApiResponseWithStatus(responseStatus, responseBody, rateLimiting);
    }

    @Override
    public ApiResponseWithStatus doPost(
            Context context, String relativeURL, String jsonBody, String accept, String contentType) throws Exception {
        int responseStatus = 0;
        Map<String, String> rateLimiting = null;
        String responseBody = null;
        if (ApiUtils.getInstance().isNetworkAvailable(context)) {
            try (Response response = executePostRequest(context, relativeURL, jsonBody, accept, contentType)) {
                responseStatus = response.code();
                rateLimiting = getRateLimitingHeaders(response);
                if (response.body() != null) {
                    responseBody = response.body().string();
                }
            }
            if (!ApiUtils.getInstance().apiCallSuccessful(responseStatus)) {
                if (shouldRefreshAccessToken(responseStatus)) {
                    if (refreshAccessToken(context)) {
                        try (Response response = executePostRequest(context, relativeURL, jsonBody, accept, contentType);) {
                            responseStatus = response.code();
                            rateLimiting = getRateLimitingHeaders(response);
                            responseBody = response.body() != null ? response.body().string() : null;
                        }
                    }
                }
            }
        }
        return new ApiResponseWithStatus(responseStatus, responseBody, rateLimiting);
    }

    /**
     * Return true if the method of the current request is known to be idempotent,
     * false otherwise.
     */
    protected boolean isMethodIdempotent(String method) {
        // The comparison is exact and case-sensitive, so only "POST" counts as non-idempotent. A
        // subclass can override this to route other methods to the non-retrying client.
        return !"POST".equals(method);
    }
}
