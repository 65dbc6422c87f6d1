package com.elrinix.musicstand.bitmaputil;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Memory cache of rendered page images, keyed by the string form of the image worker's data. It
 * is kept in a retained fragment, so it survives configuration changes, and it may be shared by
 * several workers (the phone's and the presentation's). Pages are kept in memory only; a page not
 * in memory is rendered again.
 */
public class ImageCache {

    private static final String TAG = ImageCache.class.getSimpleName();

    private final LruCache<String, Bitmap> memoryCache;

    private ImageCache(ImageCacheParams cacheParams) {
        // Sizes are counted in kilobytes.
        memoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getAllocationByteCount() / 1024);
            }
        };
    }

    /**
     * Returns the cache kept in the retained fragment of this fragment manager, creating both on
     * first use.
     */
    public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            fragmentManager.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
        }
        if (retainFragment.imageCache == null) {
            retainFragment.imageCache = new ImageCache(cacheParams);
        }
        return retainFragment.imageCache;
    }

    public void addBitmapToCache(String data, Bitmap value) {
        if (data != null && value != null) {
            memoryCache.put(data, value);
        }
    }

    public Bitmap getBitmapFromMemCache(String data) {
        return memoryCache.get(data);
    }

    public void clearCache() {
        memoryCache.evictAll();
    }

    /**
     * Cache settings: the memory cache size in kilobytes, 5 MB unless set as a share of the heap.
     */
    public static class ImageCacheParams {
        private int memCacheSize = 5 * 1024;

        /**
         * diskCacheDirName names a disk cache directory; pages are cached in memory only, so it is
         * not used.
         */
        public ImageCacheParams(Context context, String diskCacheDirName) {
        }

        /**
         * Sets the memory cache to a share of the app's maximum heap; 0.25 of a 256 MB heap gives
         * 64 MB.
         */
        public void setMemCacheSizePercent(float percent) {
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    /**
     * Headless fragment that holds the cache across configuration changes.
     */
    public static class RetainFragment extends Fragment {
        private ImageCache imageCache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
