package com.elrinix.musicstand.audioplayer;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for the audio player.
 */
public class BitmapHelper {

    /**
     * Returns a filtered copy at the given size; the source bitmap is left as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
