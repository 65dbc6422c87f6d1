package com.elrinix.musicstand.audioplayer;

import imageloader.ImageLoaderBase;

/**
 * Singleton for downloading and caching album artwork file
 */
public class AlbumArtworkImageLoader extends ImageLoaderBase {

    /**
     * Volatile so a thread that skips the lock cannot see a partly built instance.
     */
    private static volatile AlbumArtworkImageLoader instance;

    public static AlbumArtworkImageLoader getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (AlbumArtworkImageLoader.class) {
                if (instance == null) {
                    instance = new AlbumArtworkImageLoader();
                }
            }
        }
        return instance;
    }
}
