/*
 * Holds one HTTP result: the status code, the body text and a map of rate-limiting header values,
 * all in public final fields. toString prints all three.
 */
package com.elrinix.pco.api;

import java.util.Map;

public class ApiResponseWithStatus {

    public final int responseCode;
    public final String responseData;
    /**
     * The constructor stores the map reference as given and does not copy it.
     */
    public final Map<String, String> apiRateLimitingHeaderInfo;

    public ApiResponseWithStatus(int responseCode, String responseData, Map<String, String> apiRateLimitingHeaderInfo) {
        this.responseCode = responseCode;
        this.responseData = responseData;
        this.apiRateLimitingHeaderInfo = apiRateLimitingHeaderInfo;
    }

    @Override
    public String toString() {
        return "ApiResponseWithStatus{" +
                "responseCode=" + responseCode +
                ", responseData='" + responseData + '\'' +
                ", apiRateLimitingHeaderInfo=" + apiRateLimitingHeaderInfo +
                '}';
    }
}
