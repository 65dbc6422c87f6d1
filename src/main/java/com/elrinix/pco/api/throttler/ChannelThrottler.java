package com.elrinix.pco.api.throttler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Runs submitted calls so that each channel (e.g. one person's API budget) makes at most a given
 * number of calls per time length. Both limits are set per channel.
 */
public interface ChannelThrottler {

    /**
     * Shared by every throttler that uses it. Its threads are daemons, so waiting calls never keep
     * the process alive.
     */
    ScheduledExecutorService DEFAULT_SCHEDULED_EXECUTOR_SERVICE = Executors.newScheduledThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "ChannelThrottler");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Runs the call as soon as the channel has a free slot. The returned future yields its result.
     */
    <T> Future<T> submit(int channelKey, Callable<T> callable);

    void setNumberOfCalls(int channelKey, int numberOfCalls);

    /**
     * The time length is in seconds.
     */
    void setTimeLength(int channelKey, int timeLength);

    /**
     * Source of the current time, so tests can supply their own clock.
     */
    interface TimeProvider {

        TimeProvider SYSTEM_PROVIDER = new TimeProvider() {
            @Override
            public long getCurrentTimeInMillis() {
                return System.currentTimeMillis();
            }
        };

        long getCurrentTimeInMillis();
    }
}
