/*
 * Declares one callback that accepts an endpoint of any type and may throw MalformedURLException.
 */
package com.elrinix.pco.api;

import java.net.MalformedURLException;

public interface ApiVersionHandler {

    void processApiEndpoint(Object apiEndpoint) throws MalformedURLException;
}
