/*
 * Loads album artwork through Universal Image Loader and scales bitmaps down to icon size.
 * loadArtwork wraps the caller's listener so that start, cancel and completion events pass
 * straight through. A failed first load starts one more load of the fallback URI, whose events go
 * directly to the caller's listener. The caller sees the first failure only when no fallback URI
 * is given.
 */
package com.elrinix.musicstand.audioplayer.ui

import android.graphics.Bitmap
import android.view.View

import com.elrinix.musicstand.audioplayer.BitmapHelper

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.assist.ImageSize

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener

/**
 * Helpers to load and scale album artwork for the UI
 */
object AlbumArtworkHelper {

    fun loadArtwork(imageLoader: ImageLoader, uri: String?, options: DisplayImageOptions, fallbackUri: String?, imageLoadingListener: ImageLoadingListener) {
        // The first request asks the loader for a target size of 800 by 480; the fallback request
        // passes no size.
        imageLoader.loadImage(uri, ImageSize(800, 480), options, object : SimpleImageLoadingListener() {
            override fun onLoadingCancelled(imageUri: String?, view: View?) {
                imageLoadingListener.onLoadingCancelled(imageUri, view)
            }

            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                imageLoadingListener.onLoadingComplete(imageUri, view, loadedImage)
            }

            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                if (fallbackUri != null) {
                    // The caller's listener is passed here unwrapped, so a failure of the fallback
                    // is reported as it is and is not retried.
                    imageLoader.loadImage(fallbackUri, null, options, imageLoadingListener)
                } else {
                    imageLoadingListener.onLoadingFailed(imageUri, view, failReason)
                }
            }

            override fun onLoadingStarted(imageUri: String?, view: View?) {
                imageLoadingListener.onLoadingStarted(imageUri, view)
            }
        })
    }

    /**
     * Asks BitmapHelper.scaleBitmap for a fixed 128 by 128 size, whatever the input's dimensions.
     */
    fun scaleBitmapForIcon(bitmap: Bitmap): Bitmap {
        val width = 128
        val height = 128

        return BitmapHelper.scaleBitmap(bitmap, width, height)
    }
}
