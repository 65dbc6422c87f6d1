/*
 * Provides one process-wide ImageLoader for album artwork, created lazily on first use with
 * double-checked locking.
 */
package com.elrinix.musicstand.audioplayer;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Singleton for downloading and caching album artwork file
 */
public class AlbumArtworkImageLoader extends ImageLoader {

    /**
     * volatile ensures other threads never see a partly constructed instance through the unlocked
     * first check.
     */
    private static volatile AlbumArtworkImageLoader instance;

    public static AlbumArtworkImageLoader getInstance() {
        if (instance == null) {
            synchronized (AlbumArtworkImageLoader.class) {
                // The second check stops two threads that both passed the first check from
                // creating two loaders.
                if (instance == null) {
                    instance = new AlbumArtworkImageLoader();
                }
            }
        }
        return instance;
    }
}
