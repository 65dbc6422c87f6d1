/*
 * Supplies host names for the API, the live services and the push websocket. It switches between
 * live and staging hosts on a static flag that setIsStaging changes for the whole process.
 */
package com.elrinix.pco.api;

/**
 * API constants
 * Includes live and staging urls
 */

public class ApiConstants {

    // URL
    private static boolean IS_STAGING = false;

    public static String getLiveUpdateUrl() {
        return IS_STAGING ? "wss://push-staging.app.example/ws/" : "wss://push.app.example/ws/";
    }

    public static String getLiveUrl() {
        return IS_STAGING ? "staging.app.example" : "services.app.example";
    }

    public static String getUploadUrl() {
        // The same host is used in both modes; the staging flag does not affect uploads.
        return "upload.app.example";
    }

    public static String getUrl() {
        return IS_STAGING ? "api-staging.app.example" : "api.app.example";
    }
    public static boolean isStaging() {
        return IS_STAGING;
    }

    public static void setIsStaging(boolean isStaging) {
        IS_STAGING = isStaging;
    }


}
