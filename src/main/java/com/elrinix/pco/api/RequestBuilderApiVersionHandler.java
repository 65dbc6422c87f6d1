/*
 * Adds an X-PCO-API-Version header to an OkHttp request builder, choosing the version from the
 * path prefix of the request URL.
 */
package com.elrinix.pco.api;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Request;

public class RequestBuilderApiVersionHandler implements ApiVersionHandler  {
    @Override
    public void processApiEndpoint(Object endpointSource) throws MalformedURLException {
        // Any other kind of source throws a RuntimeException.
        if (endpointSource instanceof OkHttpEndpointSource) {
            OkHttpEndpointSource endpointSourceHolder = (OkHttpEndpointSource) endpointSource;
            URL u = new URL(endpointSourceHolder.url);
            Request.Builder b = endpointSourceHolder.rb;
            // Paths under neither prefix get no header; for example, /people/v2/people gets the
            // people version.
            if (!TextUtils.isEmpty(u.getPath())) {
                if (u.getPath().startsWith("/services/v2/")) {
                    b.addHeader("X-PCO-API-Version", "2018-11-01");
                } else if (u.getPath().startsWith("/people/v2/")) {
                    b.addHeader("X-PCO-API-Version", "2022-01-05");
                }
            }
        } else {
            throw new RuntimeException("Cannot process endpoint source: " +endpointSource);
        }
    }
}
