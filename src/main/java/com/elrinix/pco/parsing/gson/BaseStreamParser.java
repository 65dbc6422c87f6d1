package com.elrinix.pco.parsing.gson;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

/**
 * Utilities to simplify reading values from JSON
 */
public class BaseStreamParser {

    private static final String TAG = BaseStreamParser.class.getName();

    /**
     * Returns false when peek() reports JsonToken.NULL, so a JSON null never reaches nextBoolean().
     */
    protected static boolean readBoolean(JsonReader reader) throws IOException {
        boolean value = false;
        if (reader.peek() != JsonToken.NULL) {
            value = reader.nextBoolean();
        } else {
            reader.skipValue();
        }
        return value;
    }

    /**
     * Non-numeric text makes Float.parseFloat throw NumberFormatException, which is not caught
     * here. A null value gives 0.0f.
     */
    protected static float readFloat(JsonReader reader) throws IOException {
        float value = 0.0f;
        if (reader.peek() != JsonToken.NULL) {
            value = Float.parseFloat(reader.nextString());
        } else {
            reader.skipValue();
        }
        return value;
    }

    /**
     * Unlike readFloat, a failure in nextInt() is logged, skipValue() is called, and 0 is returned, so a bad
     * int does not abort the parse.
     */
    protected static int readInt(JsonReader reader) throws IOException {
        int value = 0;
        if (reader.peek() != JsonToken.NULL) {
            try {
                value = reader.nextInt();
            } catch (Exception e) {
                Log.e(TAG, "Error reading an int from JSON: " + e.getMessage());
                reader.skipValue();
            }
        } else {
            reader.skipValue();
        }
        return value;
    }

    /**
     * A null value gives "" rather than null.
     */
    protected static String readString(JsonReader reader) throws IOException {
        String value = "";
        if (reader.peek() != JsonToken.NULL) {
            value = reader.nextString();
        } else {
            reader.skipValue();
        }
        return value;
    }

    /**
     * Anything but an array, including null, goes to skipValue() and returns an empty list.
     */
    protected static List<String> readStrings(JsonReader reader) throws IOException {
        List<String> values = new ArrayList<>();
        if (reader.peek() != JsonToken.NULL && reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            while(reader.hasNext()) {
                values.add(readString(reader));
            }
            reader.endArray();
        } else {
            reader.skipValue();
        }
        return values;
    }

    /**
     * Subclasses call this for every attribute they do not map.
     */
    protected static void skipValue(JsonReader reader, String attributeName) throws IOException {
        reader.skipValue();
    }

}
