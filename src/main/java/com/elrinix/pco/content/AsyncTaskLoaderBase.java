package com.elrinix.pco.content;

import android.content.Context;
import android.database.ContentObserver;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Base for the background loaders. It keeps the last result and delivers it again on restart, and
 * reloads when a content URI that the subclass registers for changes.
 */
public abstract class AsyncTaskLoaderBase<T> extends AsyncTaskLoader<T> {

    private T result;

    private ContentObserver contentObserver;

    public AsyncTaskLoaderBase(Context context) {
        super(context);
    }

    /**
     * Registers the observer on the URIs this loader depends on. The base unregisters it on reset.
     */
    protected abstract void registerContentObserver(ContentObserver contentObserver);

    /**
     * Frees whatever a result holds once it is no longer delivered.
     */
    protected abstract void releaseResources(T data);

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            if (data != null) {
                releaseResources(data);
            }
            return;
        }

        T oldResult = result;
        result = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        if (oldResult != null && oldResult != data) {
            releaseResources(oldResult);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }

        // Created here rather than in the constructor, because its Handler needs the looper of
        // the thread that starts the loader.
        if (contentObserver == null) {
            contentObserver = new ForceLoadContentObserver();
            registerContentObserver(contentObserver);
        }

        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(T data) {
        super.onCanceled(data);
        if (data != null) {
            releaseResources(data);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();

        if (result != null) {
            releaseResources(result);
            result = null;
        }

        if (contentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }
}
