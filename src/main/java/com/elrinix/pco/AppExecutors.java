/*
 * Holds executors for background and main-thread work: a single-thread executor for disk work, a
 * four-thread pool for network work, a poster onto the main looper, and a lazily filled map of
 * named four-thread pools for processing groups. Each AppExecutors instance owns its own set of
 * threads, so callers share threads only by reusing one instance, as ExecutorProvider does.
 */
package com.elrinix.pco;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executors used for various asynchronous events
 */
public class AppExecutors {

    private final Executor mDiskIO;

    private final Executor mNetworkIO;

    private final Executor mMainThread;

    /**
     * Guarded by synchronizing on the map itself; entries are created on the first request for a
     * name and are not removed by this class.
     */
    private final HashMap<String,ExecutorService> processingGroupExecutorMap;

    /**
     * Executors for:
     * disk work, network, processing group work, main thread work
     */
    private AppExecutors(Executor diskIO, Executor networkIO, Executor mainThread,
                         HashMap<String,ExecutorService> processingGroupTypes) {
        this.mDiskIO = diskIO;
        this.mNetworkIO = networkIO;
        this.mMainThread = mainThread;
        this.processingGroupExecutorMap = processingGroupTypes;
    }

    public Executor diskIO() {
        return mDiskIO;
    }

    public Executor mainThread() {
        return mMainThread;
    }

    public Executor networkIO() {
        return mNetworkIO;
    }

    public Executor newSingleThread() {
        // Each call creates a new executor that this class does not track.
        return Executors.newSingleThreadExecutor();
    }

    public ExecutorService processingGroupExecutor(String processingQueueGroup) {
        synchronized (processingGroupExecutorMap) {
            // The check and the insert happen under the same lock, so two threads asking for the
            // same new group name receive the same pool rather than two.
            if (!processingGroupExecutorMap.containsKey(processingQueueGroup)) {
                ExecutorService fixedThreadExecutor = Executors.newFixedThreadPool(4);
                processingGroupExecutorMap.put(processingQueueGroup, fixedThreadExecutor);
            }
            return processingGroupExecutorMap.get(processingQueueGroup);
        }
    }

    /**
     * Main thread executor
     */
    private static class MainThreadExecutor implements Executor {
        private Handler mainThreadHandler =
                new Handler(Looper.getMainLooper());
        @Override
        public void execute(Runnable command) {
            // Runnables are queued on the main looper and run later in posting order, even when
            // execute is called from the main thread.
            mainThreadHandler.post(command);
        }
    }

    /**
     * Defaults to a single thread executor for disk work and
     * a fixed pool of four threads for network work
     */
    public AppExecutors() {
        this(Executors.newSingleThreadExecutor(),
                Executors.newFixedThreadPool(4),
                new MainThreadExecutor(),
                new HashMap<String, ExecutorService>());
    }
}
