package com.elrinix.pco.content;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.elrinix.pco.ExecutorProvider;

import java.util.concurrent.Executor;

/**
 * LiveData that loads its value off the main thread and loads again whenever a content URI that
 * the subclass registers for changes, for as long as it has active observers.
 */
public abstract class BaseContentLiveData<T> extends LiveData<T> {

    protected Context context;

    /**
     * One observer for every URI the subclass registers, so one unregister call removes them all.
     */
    protected ContentObserver contentObserver;

    protected Executor contentExecutor;

    public BaseContentLiveData(Context context) {
        this.context = context;
        this.contentExecutor = ExecutorProvider.getInstance().getDiskIOExecutor();
        this.contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                loadData();
            }
        };
    }

    /**
     * Loads the value on contentExecutor and publishes it with setResult.
     */
    protected abstract void loadData();

    protected abstract void registerContentObserver();

    protected abstract void unregisterContentObserver();

    /**
     * Called from the executor thread, so the value is posted to the main thread.
     */
    protected void setResult(T result) {
        postValue(result);
    }

    @Override
    protected void onActive() {
        registerContentObserver();
        loadData();
    }

    @Override
    protected void onInactive() {
        unregisterContentObserver();
    }
}
