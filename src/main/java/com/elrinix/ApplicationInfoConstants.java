package com.elrinix;

/**
 * Contains constants for the application name and version.
 */

public class ApplicationInfoConstants {

    public static final String APPLICATION_NAME = "com.elrinix.musicstand";

    public static final String APPLICATION_VERSION_NAME = "4.5.11";

    /**
     * Kept as a String; the integer is only formatted, never parsed.
     */
    public static final String APPLICATION_VERSION_CODE = Integer.toString(21040511);

}
