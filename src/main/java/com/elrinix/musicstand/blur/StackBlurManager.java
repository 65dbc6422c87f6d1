package com.elrinix.musicstand.blur;

import android.graphics.Bitmap;

/**
 * Holds one image and returns stack-blurred copies of it; the held image is left unchanged.
 */
public class StackBlurManager {

    private final Bitmap image;

    private final BlurProcess blurProcess = new JavaBlurProcess();

    public StackBlurManager(Bitmap image) {
        this.image = image;
    }

    /**
     * Returns a new bitmap blurred with the given radius in pixels. A radius below 1 gives an
     * unblurred copy.
     */
    public Bitmap process(int radius) {
        return blurProcess.blur(image, radius);
    }
}
