/*
 * Adds an API version request header to an outgoing URLConnection, choosing the value from the URL
 * path prefix. Paths under /services/v2/ and /people/v2/ each get their own fixed value, and any
 * other path gets no header.
 */
package com.elrinix.pco.api;

import android.text.TextUtils;

import java.net.URL;
import java.net.URLConnection;

public class ApiVersionHandlerImpl implements ApiVersionHandler {

    @Override
    public void processApiEndpoint(Object apiEndpoint) {
        // The argument must be a URLConnection, or this cast throws ClassCastException.
        URLConnection urlConnection = (URLConnection) apiEndpoint;
        URL url = urlConnection.getURL();
        if (url != null && !TextUtils.isEmpty(url.getPath())) {
            if (url.getPath().startsWith("/services/v2/")) {
                urlConnection.setRequestProperty("X-PCO-API-Version", "2018-11-01");
            } else if (url.getPath().startsWith("/people/v2/")) {
                urlConnection.setRequestProperty("X-PCO-API-Version", "2020-07-22");
            }
        }
    }
}
