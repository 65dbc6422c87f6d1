/*
 * Bundles a request URL with its OkHttp builder for the API version handler.
 */
package com.elrinix.pco.api;

import okhttp3.Request;

public class OkHttpEndpointSource {

    public final String url;
    public final Request.Builder rb;

    public OkHttpEndpointSource(String url, Request.Builder rb) {
        this.url = url;
        this.rb = rb;
    }
}
