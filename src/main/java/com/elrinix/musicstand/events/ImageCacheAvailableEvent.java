/*
 * Event that carries an ImageCache; the field is final, so the cache is fixed at construction, and
 * toString includes the cache's own string.
 */
package com.elrinix.musicstand.events;

import com.elrinix.musicstand.bitmaputil.ImageCache;

/**
 * Track when an ImageCache for bitmap-based images is available
 */
public class ImageCacheAvailableEvent {
    public final ImageCache imageCache;

    public ImageCacheAvailableEvent(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    @Override
    public String toString() {
        return "ImageCacheAvailableEvent{" +
                "imageCache=" + imageCache +
                '}';
    }
}
