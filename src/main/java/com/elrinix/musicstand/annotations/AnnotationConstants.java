/*
 * Defines the color palettes for pens, highlighters and text as parallel arrays; each color's
 * index matches the name at the same index in its companion names array.
 */
package com.elrinix.musicstand.annotations;

import android.graphics.Color;

public class AnnotationConstants {

    public static final Integer[] PEN_COLORS = new Integer[] {
            Color.BLUE,
            Color.BLACK,
            0xFF800080, // purple
            Color.WHITE,
            0xFFFF8000, // orange
            Color.YELLOW,
            Color.RED,
            Color.GREEN
    };
    /**
     * Must keep the same length and order as PEN_COLORS; for example, index 2 pairs 0xFF800080
     * with "purple".
     */
    public static final String[] PEN_COLOR_NAMES = new String[] {
    		"blue",
    		"black",
    		"purple",
    		"white",
    		"orange",
    		"yellow",
    		"red",
    		"green"
    };

    public static final Integer[] HIGHLIGHTER_COLORS = new Integer[] {
            Color.MAGENTA,
            Color.YELLOW,
            Color.CYAN,
            Color.GREEN
    };
    /**
     * Names follow web color names: Color.MAGENTA is fuchsia, CYAN is aqua and GREEN is lime.
     */
    public static final String[] HIGHLIGHTER_COLOR_NAMES = new String[] {
    		"fuchsia",
    		"yellow",
    		"aqua",
    		"lime"
    };

    public static final Integer[] TEXT_COLORS = new Integer[] {
            Color.BLUE,
            Color.BLACK,
            0xFF800080, // purple
            Color.WHITE,
            0xFFFF8000, // orange
            Color.YELLOW,
            Color.RED,
            Color.GREEN
    };
    /**
     * Same order as TEXT_COLORS, which repeats the pen palette.
     */
    public static final String[] TEXT_COLOR_NAMES = new String[] {
    		"blue",
    		"black",
    		"purple",
    		"white",
    		"orange",
    		"yellow",
    		"red",
    		"green"
    };
    
}
