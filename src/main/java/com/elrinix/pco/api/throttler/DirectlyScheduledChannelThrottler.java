package com.elrinix.pco.api.throttler;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Throttler that schedules each call directly on the executor, at the first time its channel has
 * a free slot. Within a channel calls start in the order they were submitted, and no more than
 * numberOfCalls of them start within any timeLength window.
 */
public class DirectlyScheduledChannelThrottler implements ChannelThrottler {

    /**
     * Limits a channel has until the server's rate-limit headers set its own.
     */
    private static final int DEFAULT_NUMBER_OF_CALLS = 100;
    private static final int DEFAULT_TIME_LENGTH = 20;

    private final ScheduledExecutorService scheduledExecutorService;
    private final TimeProvider timeProvider;
    private final Map<Integer, Channel> channels = new HashMap<>();

    public DirectlyScheduledChannelThrottler(ScheduledExecutorService scheduledExecutorService, TimeProvider timeProvider) {
        this.scheduledExecutorService = scheduledExecutorService;
        this.timeProvider = timeProvider;
    }

    @Override
    public synchronized <T> Future<T> submit(int channelKey, Callable<T> callable) {
        long now = timeProvider.getCurrentTimeInMillis();
        long startTime = getChannel(channelKey).reserveStartTime(now);
        return scheduledExecutorService.schedule(callable, startTime - now, TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void setNumberOfCalls(int channelKey, int numberOfCalls) {
        getChannel(channelKey).numberOfCalls = numberOfCalls;
    }

    @Override
    public synchronized void setTimeLength(int channelKey, int timeLength) {
        getChannel(channelKey).timeLengthMillis = timeLength * 1000L;
    }

    private Channel getChannel(int channelKey) {
        Channel channel = channels.get(channelKey);
        if (channel == null) {
            channel = new Channel();
            channels.put(channelKey, channel);
        }
        return channel;
    }

    /**
     * One channel's limits and the start times of its latest calls, oldest first.
     */
    private static class Channel {
        private int numberOfCalls = DEFAULT_NUMBER_OF_CALLS;
        private long timeLengthMillis = DEFAULT_TIME_LENGTH * 1000L;
        private final Deque<Long> startTimes = new ArrayDeque<>();

        /**
         * Picks the start time of a new call and records it: not before now, not before the
         * previous call, and, when numberOfCalls calls are already recorded, one time length after
         * the oldest of them.
         */
        private long reserveStartTime(long now) {
            // Drops the calls that no longer count: those outside the window and any beyond the
            // last numberOfCalls (after the limit was lowered).
            while (!startTimes.isEmpty()
                    && (startTimes.size() > numberOfCalls || startTimes.peekFirst() + timeLengthMillis <= now)) {
                startTimes.pollFirst();
            }
            long startTime = now;
            if (!startTimes.isEmpty()) {
                startTime = Math.max(startTime, startTimes.peekLast());
                if (startTimes.size() >= numberOfCalls) {
                    startTime = Math.max(startTime, startTimes.peekFirst() + timeLengthMillis);
                }
            }
            startTimes.addLast(startTime);
            return startTime;
        }
    }
}
