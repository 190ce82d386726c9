package com.soldanor.timer;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The statistics of a worker group's thread pool, as read by the management beans.
 */
public final class PoolStatistics {

    private final TimedWorker group;
    private final ThreadPoolExecutor pool;

    PoolStatistics(TimedWorker group) {
        this.group = group;
        this.pool = group.pool;
    }

    public String getName() {
        return group.name;
    }

    public boolean hasFeature(ProtocolFeature feature) {
        return group.supports(feature);
    }

    public ThreadGroup getThreadGroup() {
        return group.threadGroup;
    }

    public boolean isClosed() {
        return pool.isShutdown();
    }

    public boolean isTerminated() {
        return pool.isTerminated();
    }

    /** Whether the pool is closed and has nothing left to run. */
    public boolean isDone() {
        return pool.isShutdown() && getPendingTasks() == 0;
    }

    public int getMaxThreads() {
        return pool.getMaximumPoolSize();
    }

    /** The threads kept while idle: all of them unless idle threads retire. */
    public int getMaxFreeThreads() {
        return pool.allowsCoreThreadTimeOut() ? 0 : pool.getCorePoolSize();
    }

    public boolean isCpuBound() {
        return pool.getMaximumPoolSize() <= Runtime.getRuntime().availableProcessors();
    }

    public boolean isQueueUnbounded() {
        return pool.getQueue().remainingCapacity() == Integer.MAX_VALUE;
    }

    public long getMaxQueue() {
        return (long) pool.getQueue().remainingCapacity() + pool.getQueue().size();
    }

    public long getThreadCount() {
        return pool.getPoolSize();
    }

    public long getActiveCount() {
        return pool.getActiveCount();
    }

    public long getActive() {
        return getActiveCount();
    }

    public long getWaitingCount() {
        return Math.max(0, pool.getPoolSize() - pool.getActiveCount());
    }

    public long getWaiting() {
        return getWaitingCount();
    }

    public int getQueueSize() {
        return pool.getQueue().size();
    }

    public long getQueued() {
        return getQueueSize();
    }

    public long getAggregatedQueueSize() {
        return getQueueSize();
    }

    /** The tasks queued or running. */
    public long getPendingTasks() {
        return (long) pool.getQueue().size() + pool.getActiveCount();
    }

    /** How long the oldest queued task has been waiting. */
    public long getCurrentQueueWaitMillis() {
        Runnable head = pool.getQueue().peek();
        if (head instanceof TimedWorker.Queued) {
            return Math.max(0, System.currentTimeMillis() - ((TimedWorker.Queued) head).queuedAt);
        }
        return 0;
    }
}
