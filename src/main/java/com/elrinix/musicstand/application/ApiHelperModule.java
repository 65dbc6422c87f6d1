/*
 * Gives React Native JavaScript, under the module name "ApiHelper", access to the stored OAuth
 * token, a token refresh, a refresh check, the user agent string and the API host. Each method
 * resolves its promise with a map holding a single key. The request signer and user-agent provider
 * are built once in the constructor and shared by all calls. refreshAccessToken reads the token
 * only after the signer reports success, so JavaScript receives the token as it is after the
 * refresh.
 */
package com.elrinix.musicstand.application;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.elrinix.pco.api.ApiConstants;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.authorization.OAuthHelperFactory;
import com.elrinix.pco.authorization.RequestSigner;
import com.elrinix.pco.network.UserAgentInfoProvider;

public class ApiHelperModule extends ReactContextBaseJavaModule {

    /**
     * Joined with MODULE_NAME into the product token "ApiHelper/1.0" that getUserAgent passes to
     * the provider.
     */
    private static final String VERSION = "1.0";

    private static final String MODULE_NAME = "ApiHelper";

    private RequestSigner requestSigner;

    private UserAgentInfoProvider userAgentInfoProvider;

    public ApiHelperModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Both helpers come from singleton factories and live as long as this module instance.
        this.requestSigner = OAuthHelperFactory.getInstance().createRequestSigner();
        this.userAgentInfoProvider = ApiFactory.getInstance().createUserAgentInfoProvider();
    }

    @ReactMethod
    public void getAccessToken(Promise promise) {
        // getCurrentActivity() returns null when no Activity is attached, and that value is passed
        // on unchanged.
        String oAuthToken = ApiUtils.getInstance().getOAuthToken(getCurrentActivity());
        WritableMap result = Arguments.createMap();
        result.putString("accessToken", oAuthToken);
        promise.resolve(result);
    }

    @ReactMethod
    public void refreshAccessToken(Promise promise) {
        try {
            // A false result is turned into an exception so the single catch block handles both
            // failure paths.
            if (!requestSigner.refreshAccessToken(getCurrentActivity())) {
                throw new Exception("Access token refresh failed!");
            }
            String oAuthToken = ApiUtils.getInstance().getOAuthToken(getCurrentActivity());
            WritableMap result = Arguments.createMap();
            result.putString("accessToken", oAuthToken);
            promise.resolve(result);
        } catch (Exception e) {
            // Any exception in the block, including one thrown while reading the new token,
            // rejects the promise instead of resolving it.
            promise.reject(e);
        }
    }

    @ReactMethod
    public void shouldRefreshAccessToken(int expirationTime, Promise promise) {
        // The decision rests entirely with the signer; JavaScript numbers reach this method
        // converted to int.
        boolean shouldRefresh = requestSigner.shouldRefreshAccessToken(expirationTime);
        WritableMap result = Arguments.createMap();
        result.putBoolean("shouldRefresh", shouldRefresh);
        promise.resolve(result);
    }

    @ReactMethod
    public void getUserAgent(Promise promise) {
        String userAgentString = userAgentInfoProvider.getUserAgentString(MODULE_NAME + "/" + VERSION);
        WritableMap result = Arguments.createMap();
        result.putString("userAgent", userAgentString);
        promise.resolve(result);
    }

    @ReactMethod
    public void getApiHost(Promise promise) {
        // The URL is read from ApiConstants on every call rather than kept in the module.
        String url = ApiConstants.getUrl();
        WritableMap result = Arguments.createMap();
        result.putString("host", url);
        promise.resolve(result);
    }

    @Override
    public String getName() {
        // JavaScript finds this module as NativeModules.ApiHelper, so renaming this value breaks
        // callers on that side.
        return MODULE_NAME;
    }

}
