/*
 * Runs submitted messages on a fixed-size thread pool with an unbounded queue. Each message is
 * wrapped in Queued, which records when it was queued, reports its queue wait to connector and its
 * run time to secondaryConnector, and logs any failure. When a session is present, submit counts
 * each message up and every path out of it releases the session's waiters once. PoolStatistics
 * reads the same pool.
 */
package com.soldanor.timer;

import com.soldanor.init.Logger;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A worker group running its tasks on a pool of threads that retire after being idle for the
 * keep-alive time (none when it is 0). Tasks wait in an unbounded queue.
 */
class TimedWorker extends WorkerGroup {

    private final int minThreads;
    private final int threadLimit;
    final ThreadPoolExecutor pool;
    private final Logger logger;

    TimedWorker(BaseContext context, int minThreads, int threadLimit, Long session,
            long keepAlive, Logger logger) {
        super(context, session);
        this.minThreads = minThreads;
        this.threadLimit = threadLimit;
        this.logger = logger;
        // Core and maximum are equal, so the pool keeps one fixed size; a threadLimit of 0 still
        // yields one thread.
        int size = Math.max(threadLimit, 1);
        pool = new ThreadPoolExecutor(size, size, keepAlive, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactoryAdapter(this));
        // ThreadPoolExecutor rejects core timeout with a zero keep-alive, so idle threads retire
        // only when keepAlive is positive.
        pool.allowCoreThreadTimeOut(keepAlive > 0);
        startConnections();
    }

    @Override
    public PoolStatistics newExecutor() {
        return new PoolStatistics(this);
    }

    @Override
    public int getMinThreads() {
        return minThreads;
    }

    @Override
    public int getThreadLimit() {
        return threadLimit;
    }

    @Override
    public void submit(Message msg) {
        if (session != null) {
            session.increment();
        }
        try {
            pool.execute(new Queued(msg));
        } catch (RuntimeException e) {
            if (session != null) {
                session.releaseWaiters();
            }
            throw e;
        }
    }

    @Override
    public void shutdown() {
        pool.shutdown();
    }

    @Override
    public boolean isRunning() {
        return !pool.isShutdown();
    }

    /** A queued message with the time it was queued, reporting its wait and run times. */
    final class Queued implements Runnable {
        final Message msg;
        final long queuedAt = System.currentTimeMillis();

        Queued(Message msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            // The queue wait is the start time minus the queue time: queued at 1000 and started at
            // 1250 gives 250 ms.
            connector.sample(start - queuedAt);
            try {
                msg.run();
            } catch (RuntimeException | Error e) {
                logger.error("Task failed in " + name, e);
            } finally {
                if (secondaryConnector != null) {
                    secondaryConnector.sample(System.currentTimeMillis() - start);
                }
                if (session != null) {
                    session.releaseWaiters();
                }
            }
        }
    }
}
