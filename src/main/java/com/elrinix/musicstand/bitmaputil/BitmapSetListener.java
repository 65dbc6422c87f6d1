package com.elrinix.musicstand.bitmaputil;

/**
 * Told by an image view each time setImageBitmap has been called on it.
 */
public interface BitmapSetListener {

    void onBitmapSet();
}
