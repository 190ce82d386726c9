package com.soldanor.util.pool;

import com.soldanor.init.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A pool of daemon threads, named after its descriptor, running the tasks in the order given. A
 * task that throws is logged and does not stop the others.
 */
public class ThreadPool extends PoolDescriptor implements java.util.concurrent.Executor {

    private static final long DEFAULT_KEEP_ALIVE_MILLIS = 60000;

    private final ThreadPoolExecutor executor;
    private final Logger log;

    private ThreadPool(PoolDescriptor descriptor, int size, int queueSize, Long keepAliveMillis, Logger log) {
        super(descriptor);
        this.log = log;
        final AtomicInteger count = new AtomicInteger();
        BlockingQueue<Runnable> queue = queueSize > 0
            ? new ArrayBlockingQueue<Runnable>(queueSize)
            : new LinkedBlockingQueue<Runnable>();
        long keepAlive = keepAliveMillis == null ? DEFAULT_KEEP_ALIVE_MILLIS : keepAliveMillis.longValue();
        int threads = Math.max(size, 1);
        executor = new ThreadPoolExecutor(threads, threads, Math.max(keepAlive, 1), TimeUnit.MILLISECONDS, queue, task -> {
            Thread thread = new Thread(task, getName() + " " + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        executor.allowCoreThreadTimeOut(keepAlive >= 0);
    }

    /**
     * Makes the pool: size threads, a queue of queueSize tasks (unbounded if not positive), idle
     * threads ending after keepAliveMillis (null: one minute; negative: never).
     */
    public static ThreadPool create(PoolDescriptor descriptor, int size, int queueSize, Long keepAliveMillis, Logger log) {
        return new ThreadPool(descriptor, size, queueSize, keepAliveMillis, log);
    }

    public void execute(final Runnable task) {
        executor.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                log.error("Task failed in pool " + getName(), e);
            }
        });
    }

    public void shutdown() {
        executor.shutdown();
    }

    public boolean belongsTo(String group) {
        return getSettings().group.equals(group);
    }

    @Override
    public boolean isShared() {
        return true;
    }

    @Override
    public ThreadPool getSharedPool() {
        return this;
    }
}
