/*
 * Transport contract for API HTTP calls. Each method takes the app context and a full URL string
 * and returns the response together with its status. The exception is the attachment call, which
 * returns a raw stream.
 */
package com.elrinix.pco.api;

import android.content.Context;

import com.elrinix.pco.api.organization.interfaces.FileTransferProgressListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * Request methods declare Exception, so callers must handle any failure; the attachment stream
 * call declares only IOException. Content length is passed as a string.
 */
public interface ApiClient {

    ApiResponseWithStatus doPost(
            Context appContext,
            String urlString, String contentType, String acceptType
            , String body
    ) throws Exception;

    /**
     * Sends contentStream as a multipart body under filename and reports transfer progress through
     * listener.
     */
    ApiResponseWithStatus doMultipartPost(
            Context appContext,
            String urlString, InputStream contentStream,
            String contentLength, String contentType,
            String filename, FileTransferProgressListener listener
    ) throws Exception;

    ApiResponseWithStatus doPatch(
            Context appContext,
            String urlString, String contentType, String acceptType, String body
    ) throws Exception;

    ApiResponseWithStatus doGet(
            Context appContext, String urlString
    ) throws Exception;

    ApiResponseWithStatus doDelete(
            Context appContext, String urlString
    ) throws Exception;

    InputStream doGetStreamForAttachment(
            Context appContext, String urlString
    ) throws IOException;

}
