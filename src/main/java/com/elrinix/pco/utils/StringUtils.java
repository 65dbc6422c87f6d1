/*
 * Trims strings, turning null into an empty string.
 */
package com.elrinix.pco.utils;

public class StringUtils {

    public static String safeTrim(String value) {
        return value == null ? "" : value.trim();
    }
}
