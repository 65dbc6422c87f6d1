/*
 * Adds OAuth 2.0 bearer credentials to outgoing requests and URLs, and renews the access token
 * when a response calls for it. Every token read for signing, and the refresh itself, goes through
 * one static semaphore shared by all instances, so no request is signed while a refresh is
 * replacing the stored token. refreshAccessToken compares the refresh token seen before and after
 * taking the lock. When many callers fail at once, only the first posts to the token endpoint and
 * the rest reuse its result. A failed refresh is reported by posting an event on the main thread.
 */
package com.elrinix.pco.authorization.oauth20;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.authorization.AccessTokenController;
import com.elrinix.pco.authorization.RequestSigner;
import com.elrinix.pco.bus.BusProvider;

import i.a.d.DefaultHttpRequest;
import i.a.d.HttpMethod;
import i.a.d.HttpRequest;
import i.a.d.HttpResponse;
import i.a.d.OAuth20Token;
import i.a.d.UrlParameters;

import java.net.HttpURLConnection;
import java.util.concurrent.Semaphore;

import okhttp3.Request;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets "Authorization" headers on HttpURLConnections and OkHttp Request.Builders,
 * using (refreshing if necessary) stored OAuth 2.0 tokens
 *
 */
public class HttpUrlConnectionOAuth20RequestSigner implements RequestSigner {

    private static final String TAG = "HttpUrlConnectionOAuth20RequestSigner";

    private AccessTokenController accessTokenController;

    /**
     * Static with a single permit, so it is one lock across all instances; unlike synchronized it
     * is not reentrant, so code holding it must not call signRequest, signURL or
     * refreshAccessToken.
     */
    private static final Semaphore accessTokenLock = new Semaphore(1);

    /**
     * Instance flag that is false by default; every Log.d call below is skipped unless it is set
     * to true.
     */
    private boolean DEBUG_LOGGING = false;

    public HttpUrlConnectionOAuth20RequestSigner(AccessTokenController accessTokenController) {
        this.accessTokenController = accessTokenController;
    }

    /**
     * Parses the stored token's JSON and returns its refresh_token field, or null after logging
     * when the JSON cannot be parsed or lacks the field. It does not take accessTokenLock, so it
     * can be called both before and while the semaphore is held.
     */
    private synchronized String getCurrentRefreshToken(Context context) {
        OAuth20Token currentAccessToken = accessTokenController.get(context);
        String refreshToken = null;
        try {
            refreshToken = new JSONObject(currentAccessToken.getJson()).getString("refresh_token");
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return refreshToken;
    }

    @Override
    public boolean refreshAccessToken(Context context) throws InterruptedException {
        if (DEBUG_LOGGING) Log.d(TAG, "refreshAccessToken()");

        // See if we have a refresh token to begin with
        String refreshTokenBefore = getCurrentRefreshToken(context);
        if (DEBUG_LOGGING) Log.d(TAG, "current refresh token present=" + (refreshTokenBefore != null));
        // Without a refresh token there is nothing to exchange, so this returns false without
        // taking the lock and without posting the failure event.
        if (refreshTokenBefore == null) return false;

        // lock-check-refresh to avoid refreshing multiple times (ex. when user has
        // fired off lots of concurrent requests and gotten back lots of 401s)
        boolean didSucceed = false;

        // Blocks until any refresh or signing in progress has released the lock; an interrupt here
        // throws before the lock is held, so the finally block is not reached.
        accessTokenLock.acquire();
        if (DEBUG_LOGGING) Log.d(TAG, "acquired access token lock...");

        try {
            String refreshTokenAfter = getCurrentRefreshToken(context);
            if (DEBUG_LOGGING) Log.d(TAG, "refresh token present=" + (refreshTokenAfter != null));
            if (refreshTokenAfter != null) {
                // Example: two requests both read refresh token R and get a 401. The first takes
                // the lock, still sees R, and refreshes, storing a token whose refresh token is S.
                // The second then reads S, which differs from R, so it takes the else branch
                // without a network call.
                if (TextUtils.equals(refreshTokenBefore, refreshTokenAfter)) {
                    if (DEBUG_LOGGING) Log.d(TAG, "refreshing access token...");

                    // Set up the access token request
                    HttpRequest refreshTokenRequest = new DefaultHttpRequest(
                            HttpMethod.POST, OAuth20Constants.getAccessTokenEndpoint());
                    // The current refresh token is filled into the body template with
                    // String.format.
                    refreshTokenRequest.setBody(
                            String.format(OAuth20Constants.getRefreshTokenBody(), refreshTokenAfter));

                    // Execute the request
                    HttpResponse refreshTokenResponse = refreshTokenRequest.execute();
                    // A null response or any status other than 200 leaves didSucceed false, which
                    // triggers the failure event below.
                    if (refreshTokenResponse != null) {
                        // If we got an access token, store it & let the caller know we were successful
                        if (refreshTokenResponse.getStatusCode() == 200) {
                            OAuth20Token accessToken = new PCOOAuth20Api.TokenExtractor().extract(refreshTokenResponse.getBody());
                            // The new token is saved while the lock is still held, so signing
                            // calls waiting on the lock read it once the lock is released.
                            accessTokenController.set(context,accessToken);
                            didSucceed = true;
                        }
                    }
                } else {
                    if (DEBUG_LOGGING) Log.d(TAG, "access token was already refreshed...");
                    // access token was already refreshed, this request just
                    // blocked waiting for it, but avoided refreshing it again
                    didSucceed = true;
                }
            }
        } finally {
            if (DEBUG_LOGGING) Log.d(TAG, "releasing access token lock...");
            accessTokenLock.release();
        }

        if (DEBUG_LOGGING) Log.d(TAG, "refreshAccessToken() refresh status=" + didSucceed);

        // This runs on the caller's thread, and the Handler on the main looper delivers the bus
        // event on the main thread.
        if (!didSucceed) {
            // couldn't get a new token, let the poor user know
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getInstance().post(new ApiAccessTokenRefreshFailedEvent());
                }
            });
        }

        return didSucceed;
    }

    @Override
    public boolean shouldRefreshAccessToken(int statusCode) {
        if (DEBUG_LOGGING) Log.d(TAG, "shouldRefreshAccessToken()");
        // The decision on which status codes need a refresh is made entirely by ApiUtils.
        return ApiUtils.getInstance().shouldRefreshAccessToken(statusCode);
    }

    @Override
    public void signRequest(Object request, Context context) throws InterruptedException {
        if (DEBUG_LOGGING) Log.d(TAG, "signRequest(): " + request);

        // Waits for any refresh in progress so the header is built from the newest stored token.
        accessTokenLock.acquire();
        try {
            // Both supported types get the same Bearer header from one template, and both
            // setRequestProperty and OkHttp's header() replace any existing Authorization value.
            if (request instanceof HttpURLConnection) {
                ((HttpURLConnection) request).setRequestProperty("Authorization",
                        String.format(OAuth20Constants.getBearerHeader(), accessTokenController.get(context).getAccessToken()));
            } else if (request instanceof Request.Builder) {
                ((Request.Builder) request).header("Authorization",
                        String.format(OAuth20Constants.getBearerHeader(), accessTokenController.get(context).getAccessToken()));
            } else {
                // Only HttpURLConnection and Request.Builder are supported; anything else fails
                // loudly instead of going out unsigned.
                throw new RuntimeException("signRequest() cannot be called for " + request);
            }
        } finally {
            accessTokenLock.release();
        }
    }

    @Override
    public String signURL(String url, Context context) throws InterruptedException {
        if (DEBUG_LOGGING) Log.d(TAG, "signURL(): " + url);
        accessTokenLock.acquire();
        // Only the token lookup runs under the lock; the parameter is appended to the URL after
        // the lock is released.
        UrlParameters urlAuthParms = new UrlParameters();
        try {
            urlAuthParms.add("access_token", accessTokenController.get(context).getAccessToken());
        } finally {
            accessTokenLock.release();
        }
        return urlAuthParms.appendTo(url);
    }
}
