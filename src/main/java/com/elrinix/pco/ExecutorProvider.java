/*
 * Process-wide holder of one AppExecutors, created through the holder-class idiom: the JVM
 * initializes ExecutorProviderHolder on the first getInstance call and builds the instance exactly
 * once without explicit locking. Every getter forwards to that AppExecutors, so all callers share
 * the same disk and network threads and processing-group pools.
 */
package com.elrinix.pco;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Singleton executor provider
 */
public class ExecutorProvider {

    private final AppExecutors appExecutors;

    public static final ExecutorProvider getInstance() {
        return ExecutorProvider.ExecutorProviderHolder.getUniqueInstance();
    }

    public Executor getDiskIOExecutor() {
        return appExecutors.diskIO();
    }

    public Executor getMainThreadExecutor() {
        return appExecutors.mainThread();
    }

    public Executor getNetworkIOExecutor() {
        return appExecutors.networkIO();
    }

    public Executor getNewSingleThreadExecutor() {
        return appExecutors.newSingleThread();
    }

    public ExecutorService getProcessingGroupExecutor(String processingQueueGroup) {
        return appExecutors.processingGroupExecutor(processingQueueGroup);
    }

    private ExecutorProvider() {
        appExecutors = new AppExecutors();
    }

    private static class ExecutorProviderHolder {
        private static ExecutorProvider uniqueInstance = new ExecutorProvider();

        static ExecutorProvider getUniqueInstance() {
            return uniqueInstance;
        }
    }
}
