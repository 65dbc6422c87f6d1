/*
 * Static helpers that convert between stored drawing or text sizes and integer tool sizes at a
 * factor of 1000, and that map a font name to its display label.
 */
package com.elrinix.musicstand.pageview.annotations;

import android.content.Context;

import com.elrinix.musicstand.R;

public class PageAnnotationsUtils {

    /**
     * Rounds to the nearest integer, e.g. 0.0125 becomes 13, which converts back to 0.013.
     */
    public static int convertDrawingTextSizeToToolSize(float size) {
        return Math.round(size * 1000);
    }

    public static float convertToolSizeToDrawingTextSize(int toolSize) {
        return toolSize / 1000F;
    }

    /**
     * Any value other than exactly "Arial", null included, gets the Times New Roman label.
     */
    public static String getFontShortName(Context context, String textFont) {
        if ("Arial".equals(textFont)) {
            return context.getString(R.string.annotations_arial_font_display_text);
        }
        return context.getString(R.string.annotations_times_new_roman_font_display_text);
    }

}
