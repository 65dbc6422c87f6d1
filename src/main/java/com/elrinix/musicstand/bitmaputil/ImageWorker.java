package com.elrinix.musicstand.bitmaputil;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.elrinix.pco.utils.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews off the UI thread: a cached image is set at once, anything else is
 * made by processBitmap on a background task bound to the view, so a newer load or cancelWork
 * cancels it. Images are made one at a time: the page converter closes its open documents on
 * cleanup, which then waits for the one render in progress instead of failing renders queued on
 * the same document. Results are set with setImageBitmap, which the page views report to their
 * BitmapSetListener.
 */
public abstract class ImageWorker {

    private static final int FADE_IN_TIME = 200;

    private static final Executor IMAGE_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * The task loading into each view. Read from the background tasks too, hence synchronized.
     */
    private static final Map<ImageView, BitmapWorkerTask> viewTasks =
            Collections.synchronizedMap(new WeakHashMap<ImageView, BitmapWorkerTask>());

    private ImageCache mImageCache;
    private boolean mFadeInBitmap = true;
    private boolean mExitTasksEarly = false;
    protected boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();

    /**
     * Null data loads nothing. Data is copied first (ClonableImageWorkerData), then given the
     * view's size (SizeAware) and the zoom stored for the display (CustomZoomAware), so the
     * caller's object is left as it is. The copy's string form is the cache key.
     */
    public void loadImage(Object data, ImageView imageView) {
        if (data == null) {
            return;
        }
        if (data instanceof ClonableImageWorkerData) {
            data = ((ClonableImageWorkerData<?>) data).createClone();
        }
        if (data instanceof SizeAware) {
            ((SizeAware) data).setWidth(imageView.getWidth());
            ((SizeAware) data).setHeight(imageView.getHeight());
        }
        if (data instanceof CustomZoomAware) {
            ((CustomZoomAware) data).setupCustomZoom(
                    DisplayUtils.getInstance().getDisplayWidth(imageView.getContext()),
                    DisplayUtils.getInstance().getDisplayHeight(imageView.getContext()));
        }

        Bitmap value = null;
        if (mImageCache != null) {
            value = mImageCache.getBitmapFromMemCache(String.valueOf(data));
        }
        if (value != null) {
            cancelWork(imageView);
            imageView.setImageBitmap(value);
        } else if (cancelPotentialWork(data, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(data, imageView);
            viewTasks.put(imageView, task);
            task.executeOnExecutor(IMAGE_EXECUTOR);
        }
    }

    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
    }

    public void setImageCache(ImageCache imageCache) {
        mImageCache = imageCache;
    }

    public ImageCache getImageCache() {
        return mImageCache;
    }

    /**
     * Makes the image for the data; runs on a background thread.
     */
    protected abstract Bitmap processBitmap(Object data);

    /**
     * Exiting early also ends a pause, so waiting tasks finish without loading.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    /**
     * Paused tasks wait before making their image, e.g. while a list is flung.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    public void clearCache() {
        if (mImageCache != null) {
            mImageCache.clearCache();
        }
    }

    /**
     * The cache is in memory only, so there is nothing to write out.
     */
    public void flushCache() {
    }

    /**
     * The cache is in memory only and stays with its retained fragment, so there is nothing to
     * close.
     */
    public void closeCache() {
    }

    /**
     * Cancels the load bound to the view, if any.
     */
    public static void cancelWork(ImageView imageView) {
        final BitmapWorkerTask task = viewTasks.remove(imageView);
        if (task != null) {
            // Not interrupted: a render stopped halfway could leave the open PDF unusable.
            task.cancel(false);
        }
    }

    /**
     * False when the view is already loading the same data; otherwise any other load bound to
     * it is cancelled.
     */
    private static boolean cancelPotentialWork(Object data, ImageView imageView) {
        final BitmapWorkerTask task = viewTasks.get(imageView);
        if (task != null) {
            if (task.data.equals(data)) {
                return false;
            }
            cancelWork(imageView);
        }
        return true;
    }

    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        if (mFadeInBitmap) {
            imageView.setAlpha(0f);
            imageView.animate().alpha(1f).setDuration(FADE_IN_TIME);
        }
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final Object data;
        private final WeakReference<ImageView> imageViewReference;

        BitmapWorkerTask(Object data, ImageView imageView) {
            this.data = data;
            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (mPauseWorkLock) {
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {}
                }
            }

            final String dataString = String.valueOf(data);
            Bitmap bitmap = null;
            if (mImageCache != null && !isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
                // Another view or worker may have made it meanwhile.
                bitmap = mImageCache.getBitmapFromMemCache(dataString);
            }
            if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
                bitmap = processBitmap(data);
            }
            if (bitmap != null && mImageCache != null) {
                mImageCache.addBitmapToCache(dataString, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap value) {
            if (isCancelled() || mExitTasksEarly) {
                value = null;
            }
            final ImageView imageView = getAttachedImageView();
            if (imageView != null) {
                viewTasks.remove(imageView);
                if (value != null) {
                    setImageBitmap(imageView, value);
                }
            }
        }

        @Override
        protected void onCancelled(Bitmap value) {
            super.onCancelled(value);
            synchronized (mPauseWorkLock) {
                mPauseWorkLock.notifyAll();
            }
        }

        /**
         * The view, while this is still the task bound to it.
         */
        private ImageView getAttachedImageView() {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null && viewTasks.get(imageView) == this) {
                return imageView;
            }
            return null;
        }
    }

    /**
     * Gives out the worker of an activity to its fragments and adapters.
     */
    public interface ImageWorkerProvider {
        ImageWorker getImageWorker();
    }

    /**
     * Data that takes the size of the view it is loaded into.
     */
    public interface SizeAware {
        void setWidth(int width);

        void setHeight(int height);
    }

    /**
     * Data that applies the zoom stored for the display's aspect ratio.
     */
    public interface CustomZoomAware {
        void setupCustomZoom(int displayWidth, int displayHeight);
    }

    /**
     * Data that is copied before loading, keeping its type.
     */
    public interface ClonableImageWorkerData<T> {
        T createClone();
    }

    /**
     * Data shown on a presentation display, whose image size is scaled by the factor.
     */
    public interface ForPresentation {
        float getScaleNormalizationFactor();
    }

    /**
     * Data for a zoomable view: the page is rendered whole and the view zooms it.
     */
    public interface ForZooming {
    }
}
