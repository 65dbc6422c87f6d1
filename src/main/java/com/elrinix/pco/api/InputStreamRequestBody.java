/*
 * An OkHttp request body that streams an InputStream under a given media type. The length is
 * reported as unknown, and writeTo copies the stream into the sink piece by piece.
 */
package com.elrinix.pco.api;

import com.elrinix.pco.api.organization.interfaces.FileTransferProgressListener;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class InputStreamRequestBody extends RequestBody {

    private final InputStream inputStream;
    private final MediaType contentType;

    public InputStreamRequestBody(MediaType contentType, InputStream inputStream, FileTransferProgressListener progressListener) {
        this.contentType = contentType;
        this.inputStream = inputStream;
    }

    private InputStream getInputStream() {
        return inputStream;
    }

    /**
     * OkHttp treats -1 as an unknown length and sends the body without a Content-Length header.
     */
    @Override
    public long contentLength() {
        // Length is unknown up front
        return -1;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink bufferedSink) throws IOException {
        // Closing the Okio source also closes the wrapped InputStream. Each loop pass reads up to
        // 4096 bytes into the sink's buffer and flushes, so the whole stream is never held in
        // memory.
        try (Source source = Okio.source(getInputStream())) {
            while (source.read(bufferedSink.buffer(), 4096L) != -1) {
                bufferedSink.flush();
            }
        }
    }
}
