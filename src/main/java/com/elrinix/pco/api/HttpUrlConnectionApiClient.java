/*
 * Sends DELETE, GET, POST and multipart POST requests over HttpURLConnection and wraps the status,
 * body and rate-limit headers in an ApiResponseWithStatus. Each request is built by
 * getHttpUrlConnection, which sets the user agent, 30-second timeouts, the method and the API
 * version header. The RequestSigner then signs the request before it connects or writes its body.
 * When the signer says a status calls for a new token and the refresh succeeds, the same request
 * is built and sent once more, and its result replaces the first. Subclasses supply the connection
 * for each method and extra user-agent text. With no network, the calls return status 0 with no
 * body or headers, and the attachment stream comes back null.
 */
package com.elrinix.pco.api;

import android.content.Context;

import com.elrinix.pco.api.organization.interfaces.FileTransferProgressListener;
import com.elrinix.pco.authorization.RequestSigner;
import com.elrinix.pco.network.UserAgentInfoProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class HttpUrlConnectionApiClient implements ApiClient {

    /**
     * Set at construction from the runtime class, so a subclass logs under its own simple name.
     */
    protected String TAG = this.getClass().getSimpleName();

    private final UserAgentInfoProvider userAgentInfoProvider;
    private final RequestSigner requestSigner;
    private final ApiVersionHandler apiVersionHandler;

    /**
     * Passed to UserAgentInfoProvider by both connection builders, so every request, including
     * attachment downloads, carries it.
     */
    protected abstract String provideUserAgentExtraInfo();

    public HttpUrlConnectionApiClient(UserAgentInfoProvider userAgentInfoProvider, RequestSigner requestSigner, ApiVersionHandler apiVersionHandler) {
        this.userAgentInfoProvider = userAgentInfoProvider;
        this.requestSigner = requestSigner;
        this.apiVersionHandler = apiVersionHandler;
    }

    /**
     * getInputStream throws IOException for error statuses. In that case the error stream is
     * drained instead, so either way the response body is read to the end and discarded.
     */
    private void cleanUpRequestInputStream(HttpURLConnection urlConnection) throws IOException {
        try {
            ApiUtils.getInstance().readFully(urlConnection.getInputStream());
        } catch (IOException e) {
            ApiUtils.getInstance().readFully(urlConnection.getErrorStream());
        }
    }

    /**
     * Signing has to come before connect, because HttpURLConnection rejects request headers once
     * it is connected.
     */
    private HttpURLConnection deleteRequest(Context context, String url) throws IOException, InterruptedException {
        HttpURLConnection urlConnection = getHttpUrlConnection(url, "DELETE");
        urlConnection.setDoInput(true);
        signRequest(context, urlConnection);
        urlConnection.connect();
        return urlConnection;
    }

    /**
     * Opens the URL directly instead of going through getHttpUrlConnection. It therefore skips the
     * subclass connection factory and the API version header, and the request is never signed.
     */
    private HttpURLConnection getHttpUrlConnectionForAttachmentDownload(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestProperty("User-Agent", userAgentInfoProvider.getUserAgentString(provideUserAgentExtraInfo()));
        urlConnection.setReadTimeout(30000);
        urlConnection.setConnectTimeout(30000);
        urlConnection.setRequestMethod("GET");
        return urlConnection;
    }

    private HttpURLConnection getRequest(Context context, String url) throws IOException, InterruptedException {
        HttpURLConnection urlConnection = getHttpUrlConnection(url, "GET");
        urlConnection.setDoInput(true);
        signRequest(context, urlConnection);
        urlConnection.connect();
        return urlConnection;
    }

    private HttpURLConnection postMultipartRequest(Context context, String url, InputStream fileInputStream, String partName, String fileName, String mimeType) throws IOException, InterruptedException {
        // The boundary is 27 dashes followed by the current time in milliseconds, so two uploads
        // in the same millisecond share a boundary.
        String boundary = "---------------------------" + System.currentTimeMillis();
        HttpURLConnection urlConnection = getHttpUrlConnection(url, "POST");
        HttpUrlConnectionMultipartUtility multipart = new HttpUrlConnectionMultipartUtility(boundary, "UTF-8");
        urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
        urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);

        // All headers, including the signature, are set before the connection is handed to the
        // multipart utility, which then writes the body.
        signRequest(context, urlConnection);

        multipart.start(urlConnection);
        multipart.addFilePart(fileInputStream, partName, fileName, mimeType);
        multipart.finish();

        return urlConnection;
    }

    private HttpURLConnection postRequest(Context context, String url, String entityStr, String accept, String contentType) throws IOException, InterruptedException {
        HttpURLConnection urlConnection = getHttpUrlConnection(url, "POST");
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Accept", accept);
        urlConnection.setRequestProperty("Content-Type", contentType);
        signRequest(context, urlConnection);

        // Encodes the body as UTF-8 and fixes the length in bytes, not characters. A body of "é"
        // therefore declares length 2, and the written body must match that length exactly.
        byte[] entityBytes = entityStr.getBytes("UTF-8");
        urlConnection.setFixedLengthStreamingMode(entityBytes.length);

        writeRequestBody(urlConnection, entityBytes);

        return urlConnection;
    }

    /**
     * Writes the whole body and closes the stream. A failed write also disconnects the connection
     * before the error is passed on.
     */
    protected void writeRequestBody(HttpURLConnection urlConnection, byte[] entityBytes) throws IOException {
        OutputStream os = urlConnection.getOutputStream();
        try {
            os.write(entityBytes);
        } catch (IOException e) {
            urlConnection.disconnect();
            throw e;
        } finally {
            os.close();
        }
    }

    @Override
    public ApiResponseWithStatus doDelete(Context context, String url) throws IOException, InterruptedException {
        // Stays 0 when the network check fails, which tells callers that no request was made.
        int responseCode = 0;
        Map<String, String> rateLimitingHeaders = null;
        if (ApiUtils.getInstance().isNetworkAvailable(context)) {
            HttpURLConnection urlConnection = deleteRequest(context, url);
            responseCode = urlConnection.getResponseCode();
            rateLimitingHeaders = getRateLimitingHeaders(urlConnection);
            // The body is drained before any retry, whatever the status.
            cleanUpRequestInputStream(urlConnection);
            // At most one retry happens; its status and headers replace the first ones, and the
            // first ones are kept when the refresh fails.
            if (shouldRefreshAccessToken(responseCode)) {
                boolean accessTokenRefreshed = refreshAccessToken(context);
                if (accessTokenRefreshed) {
                    urlConnection = deleteRequest(context, url);
                    responseCode = urlConnection.getResponseCode();
                    rateLimitingHeaders = getRateLimitingHeaders(urlConnection);
                    cleanUpRequestInputStream(urlConnection);
                }
            }

        }
        return new ApiResponseWithStatus(responseCode, null, rateLimitingHeaders);
    }

    @Override
    public ApiResponseWithStatus doGet(Context context, String url) throws IOException, InterruptedException {
        int responseCode = 0;
        String responseBodyStr = null;
        Map<String, String> rateLimitingHeaders = null;
        if (ApiUtils.getInstance().isNetworkAvailable(context)) {
            HttpURLConnection urlConnection = getRequest(context, url);
            responseCode = urlConnection.getResponseCode();
            rateLimitingHeaders = getRateLimitingHeaders(urlConnection);
            // The body is read only for a successful status. Any other status is drained, and only
            // then can it trigger a token refresh.
            if (ApiUtils.getInstance().apiCallSuccessful(responseCode)) {
                responseBodyStr = readInputStream(urlConnection.getInputStream(), "UTF-8");
            } else {
                cleanUpRequestInputStream(urlConnection);
                if (shouldRefreshAccessToken(responseCode)) {
                    boolean accessTokenRefreshed = refreshAccessToken(context);
                    if (accessTokenRefreshed) {
                        urlConnection = getRequest(context, url);
                        responseCode = urlConnection.getResponseCode();
                        rateLimitingHeaders = getRateLimitingHeaders(urlConnection);
                        if (ApiUtils.getInstance().apiCallSuccessful(responseCode)) {
                            responseBodyStr = readInputStream(urlConnection.getInputStream(), "UTF-8");
                        } else {
                            cleanUpRequestInputStream(urlConnection);
                        }
                    }
                }
            }
        }
        return new ApiResponseWithStatus(responseCode, responseBodyStr, rateLimitingHeaders);
    }

    @Override
    public InputStream doGetStreamForAttachment(Context context, String url) throws IOException {
        // Returns the open body stream for the caller to read and close. It returns null when
        // there is no network or the status is not successful, and it never attempts a token
        // refresh.
        if (ApiUtils.getInstance().isNetworkAvailable(context)) {
            HttpURLConnection urlConnection = getHttpUrlConnectionForAttachmentDownload(url);
            urlConnection.setDoInput(true);
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            if (ApiUtils.getInstance().apiCallSuccessful(responseCode)) {
                return urlConnection.getInputStream();
            } else {
                cleanUpRequestInputStream(urlConnection);
            }
        }
        return null;
    }

    @Override
    public ApiResponseWithStatus doMultipartPost(Context context, String url, InputStream fileInputStream, String partName, String fileName, String mimeType, FileTransferProgressListener listener) throws IOException, InterruptedException {
        int responseCode = 0;
        String postResponse = null;
        Map<String, String> rateLimitingHeaders = null;
        if (ApiUtils.getInstance().isNetworkAvailable(context)) {
            // The whole upload is read into memory so that the same bytes can be replayed through
            // a new ByteArrayInputStream if a retry is needed, since the original stream can be
            // read only once.
            byte[] fileBytes = ApiUtils.getInstance().readFully(fileInputStream);
            HttpURLConnection urlConnection = postMultipartRequest(context, url, new ByteArrayInputStream(fileBytes), partName, fileName, mimeType);
            responseCode = urlConnection.getResponseCode();
            rateLimitingHeaders = getRateLimitingHeaders(urlConnection);
            try {
                // For an error status getInputStream throws, so the error body is returned
                // instead; a 422, for example, comes back with its error text as the body.
                postResponse = readInputStream(urlConnection.getInputStream(), "UTF-8");
            } catch (IOException e) {
                InputStream errorStream = urlConnection.getErrorStream();
                postResponse = readInputStream(errorStream, "UTF-8");
            }
            // The refresh check runs after the body is read, so a failed first attempt still
            // leaves its error body in the result when no retry happens.
            if (shouldRefreshAccessToken(responseCode)) {
                boolean accessTokenRefreshed = refreshAccessToken(context);
                if (accessTokenRefreshed) {
                    urlConnection = postMultipartRequest(context, url, new ByteArrayInputStream(fileBytes), partName, fileName, mimeType);
                    responseCode = urlConnection.getResponseCode();
                    rateLimitingHeaders = getRateLimitingHeaders(urlConnection);
                    try {
                        postResponse = readInputStream(urlConnection.getInputStream(), "UTF-8");
                    } catch (IOException e) {
                        InputStream errorStream = urlConnection.getErrorStream();
                        postResponse = readInputStream(errorStream, "UTF-8");
                    }
                }
            }
        }
        return new ApiResponseWithStatus(responseCode, postResponse, rateLimitingHeaders);
    }

    @Override
    public ApiResponseWithStatus doPost(Context context, String url, String entityStr, String accept, String contentType) throws IOException, InterruptedException {
        int responseCode = 0;
        String responseBodyStr = null;
        Map<String, String> rateLimitingHeaders = null;
        if (ApiUtils.getInstance().isNetworkAvailable(context)) {
            HttpURLConnection urlConnection = postRequest(context, url, entityStr, accept, contentType);
            responseCode = urlConnection.getResponseCode();
            rateLimitingHeaders = getRateLimitingHeaders(urlConnection);
            try {
                // As in the multipart path, either the success body or the error body becomes the
                // result.
                responseBodyStr = readInputStream(urlConnection.getInputStream(), "UTF-8");
            } catch (IOException e) {
                InputStream errorStream = urlConnection.getErrorStream();
                responseBodyStr = readInputStream(errorStream, "UTF-8");
            }

            // Rebuilding the request re-encodes and re-sends the same entity string under a fresh
            // signature.
            if (shouldRefreshAccessToken(responseCode)) {
                boolean accessTokenRefreshed = refreshAccessToken(context);
                if (accessTokenRefreshed) {
                    urlConnection = postRequest(context, url, entityStr, accept, contentType);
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

    protected abstract HttpURLConnection getConnectionForMethod(URL url, String httpMethod);

    protected HttpURLConnection getHttpUrlConnection(String urlStr, String httpMethod) throws MalformedURLException, ProtocolException {
        // Throws MalformedURLException before any connection is created if the string is not a
        // valid URL.
        URL url = new URL(urlStr);
        HttpURLConnection urlConnection = getConnectionForMethod(url, httpMethod);
        urlConnection.setRequestProperty("User-Agent", userAgentInfoProvider.getUserAgentString(provideUserAgentExtraInfo()));
        // 30000 ms gives a 30-second limit each for connecting and for waiting on data.
        urlConnection.setReadTimeout(30000);
        urlConnection.setConnectTimeout(30000);
        urlConnection.setRequestMethod(httpMethod);
        // Runs after the method is set, as the last step before the connection is returned, so
        // callers sign and send a connection that already carries the version header.
        apiVersionHandler.processApiEndpoint(urlConnection);
        return urlConnection;
    }

    protected Map<String, String> getRateLimitingHeaders(HttpURLConnection httpURLConnection) {
        // The map always holds these four keys; getHeaderField returns null for a missing header,
        // and HashMap stores that null as the value.
        Map<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("X-PCO-API-Request-Rate-Limit", httpURLConnection.getHeaderField("X-PCO-API-Request-Rate-Limit"));
        httpHeaders.put("X-PCO-API-Request-Rate-Period", httpURLConnection.getHeaderField("X-PCO-API-Request-Rate-Period"));
        httpHeaders.put("X-PCO-API-Request-Rate-Count", httpURLConnection.getHeaderField("X-PCO-API-Request-Rate-Count"));
        httpHeaders.put("Retry-After", httpURLConnection.getHeaderField("Retry-After"));
        return httpHeaders;
    }

    protected boolean isMethodIdempotent(String method) {
        // Only the exact string POST returns false, so every other method, PATCH and DELETE
        // included, counts as idempotent.
        return !"POST".equals(method);
    }

    protected String readInputStream(InputStream inputStream, String charset) throws IOException {
        // The stream is closed even if reading fails, and closing is skipped when the stream is
        // null.
        try {
            byte[] bytes = ApiUtils.getInstance().readFully(inputStream);
            return new String(bytes, charset);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    protected boolean refreshAccessToken(Context context) throws InterruptedException {
        // Returns whether a new token was obtained; the callers resend their request only when
        // this is true.
        return requestSigner.refreshAccessToken(context);
    }

    protected boolean shouldRefreshAccessToken(int responseCode) {
        return requestSigner.shouldRefreshAccessToken(responseCode);
    }

    protected void signRequest(Context context, HttpURLConnection urlConnection) throws InterruptedException {
        // Every request builder except the attachment download calls this after setting its
        // headers and before connecting or writing the body.
        requestSigner.signRequest(urlConnection, context);
    }

}
