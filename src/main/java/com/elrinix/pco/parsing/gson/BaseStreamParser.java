package com.elrinix.pco.parsing.gson;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jd.a_2;
import jd.b_2;

/**
 * Utilities to simplify reading values from JSON
 */
public class BaseStreamParser {

    private static final String TAG = BaseStreamParser.class.getName();

    /**
     * Returns false when Q0() reports b_2.NULL, so a JSON null never reaches s0().
     */
    protected static boolean readBoolean(a_2 reader) throws IOException {
        boolean value = false;
        if (reader.Q0() != b_2.NULL) {
            value = reader.s0();
        } else {
            reader.h1();
        }
        return value;
    }

    /**
     * Non-numeric text makes Float.parseFloat throw NumberFormatException, which is not caught
     * here. A null value gives 0.0f.
     */
    protected static float readFloat(a_2 reader) throws IOException {
        float value = 0.0f;
        if (reader.Q0() != b_2.NULL) {
            value = Float.parseFloat(reader.L0());
        } else {
            reader.h1();
        }
        return value;
    }

    /**
     * Unlike readFloat, a failure in w0() is logged, h1() is called, and 0 is returned, so a bad
     * int does not abort the parse.
     */
    protected static int readInt(a_2 reader) throws IOException {
        int value = 0;
        if (reader.Q0() != b_2.NULL) {
            try {
                value = reader.w0();
            } catch (Exception e) {
                Log.e(TAG, "Error reading an int from JSON: " + e.getMessage());
                reader.h1();
            }
        } else {
            reader.h1();
        }
        return value;
    }

    /**
     * A null value gives "" rather than null.
     */
    protected static String readString(a_2 reader) throws IOException {
        String value = "";
        if (reader.Q0() != b_2.NULL) {
            value = reader.L0();
        } else {
            reader.h1();
        }
        return value;
    }

    /**
     * Anything but an array, including null, goes to h1() and returns an empty list.
     */
    protected static List<String> readStrings(a_2 reader) throws IOException {
        List<String> values = new ArrayList<>();
        if (reader.Q0() != b_2.NULL && reader.Q0() == b_2.BEGIN_ARRAY) {
            reader.a();
            while(reader.O()) {
                values.add(readString(reader));
            }
            reader.m();
        } else {
            reader.h1();
        }
        return values;
    }

    /**
     * Subclasses call this for every attribute they do not map.
     */
    protected static void skipValue(a_2 reader, String attributeName) throws IOException {
        reader.h1();
    }

}
