/*
 * Reads a whole file into a String and writes a String to a file, each in an encoding named by the
 * caller. Failures are logged and then rethrown, and errors while closing are ignored.
 */
package com.elrinix.pco.utils;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.Charset;

public class FileUtils {

    private static final String TAG = "FileUtils";


    public static String getFileContentAsString(File file, String encoding) throws Exception {

        StringBuilder valStringBuilder = new StringBuilder();
        Reader reader = null;

        // A missing file throws a plain Exception before any stream is opened.
        if (!file.exists()) {
            String exceptionMessage = "File " + file + " does not exist";
            Log.e(TAG, exceptionMessage);
            throw new Exception(exceptionMessage);
        }

        try {
            FileInputStream inputStream = new FileInputStream(file);
            // If the reader cannot be built, the stream is closed here, because the finally only
            // closes the reader.
            try {
                reader = new InputStreamReader(inputStream, encoding);
            } catch (IOException re) {
                inputStream.close();
                throw re;
            }
            char[] buffer = new char[8192];
            int readAmount = -1;
            // Reads up to 8192 chars per call and appends only the count actually read; read
            // returns -1 at end of stream, which ends the loop.
            while ((readAmount = reader.read(buffer, 0, buffer.length)) >= 0) {
                valStringBuilder.append(buffer, 0, readAmount);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error encountered while getting file contents: " + e.getMessage());
            throw e;
        } finally {
            if (reader != null) {
                try {
                    // Close errors are ignored so they cannot replace the result or the exception
                    // already in flight.
                    reader.close();
                } catch (Exception ce) {
                }
            }
        }

        return valStringBuilder.toString();
    }

    public static void writeStringToFile(String data, File file, String encoding)
            throws IOException {
        BufferedWriter writer = null;
        try {
            // An unknown or unsupported encoding name throws here, before the file is created or
            // opened.
            Charset charset = Charset.forName(encoding);

            if (!file.exists()) {
                file.createNewFile();
            }

            // FileOutputStream truncates any existing content, and the buffered data is flushed by
            // close in the finally.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),
                    charset));
            writer.write(data);
        } catch (Exception e) {
            Log.e(TAG, "Error encountered while writing string to file: " + e.getMessage());
            throw e;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ce) {
                }
            }
        }
    }
}
