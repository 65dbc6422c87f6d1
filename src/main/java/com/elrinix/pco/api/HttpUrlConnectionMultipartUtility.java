package com.elrinix.pco.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;

/**
 * Writes a multipart/form-data body to an HttpURLConnection. The boundary must be the one named in
 * the connection's Content-Type header.
 */
public class HttpUrlConnectionMultipartUtility {

    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final String charset;
    private OutputStream outputStream;
    private PrintWriter writer;

    public HttpUrlConnectionMultipartUtility(String boundary, String charset) {
        this.boundary = boundary;
        this.charset = charset;
    }

    /**
     * Opens the connection's output stream; call after all request headers are set.
     */
    public void start(HttpURLConnection urlConnection) throws IOException {
        outputStream = urlConnection.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    /**
     * Copies the stream to the end as one file part. The stream is not closed here.
     */
    public void addFilePart(InputStream inputStream, String partName, String fileName, String mimeType) throws IOException {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(partName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(mimeType).append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.flush();

        byte[] buffer = new byte[8192];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.flush();

        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Writes the closing boundary and closes the body.
     */
    public void finish() {
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();
    }
}
