/*
 * Runs tasks one at a time per source on a shared thread pool. execute appends to the source's
 * queue in a map guarded by the map's own lock, and only the call that creates a queue submits a
 * drain. That drain runs the source's tasks in order until it finds the queue empty. Tasks of
 * different sources run in parallel, up to the thread count. Sources must work as HashMap keys.
 */
package com.soldanor.util.timer;

import com.soldanor.init.Logger;
import com.soldanor.kext.KextMultiplexer;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on a pool of up to max daemon threads (min of them started at once, idle ones ending
 * after a minute); the tasks of one source run one at a time, in the order given.
 */
public class ThreadPoolMultiplexer<S> implements KextMultiplexer<S> {

    private final Logger logger;
    private final ThreadPoolExecutor executor;
    private final Map<S, ArrayDeque<Runnable>> queues = new HashMap<S, ArrayDeque<Runnable>>();

    public ThreadPoolMultiplexer(final String name, int min, int max, final ClassLoader contextLoader, Logger logger) {
        this.logger = logger;
        final AtomicInteger count = new AtomicInteger();
        // The thread count is at least min and at least 1; min 4 and max 2 give 4 threads, all
        // core, so the unbounded queue never makes the pool grow past them.
        max = Math.max(max, Math.max(min, 1));
        executor = new ThreadPoolExecutor(max, max, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), task -> {
            Thread thread = new Thread(task, name + " " + count.incrementAndGet());
            thread.setDaemon(true);
            if (contextLoader != null) {
                thread.setContextClassLoader(contextLoader);
            }
            return thread;
        });
        // Core threads also end after 60 idle seconds, so an idle pool can shrink to no threads.
        executor.allowCoreThreadTimeOut(true);
        for (int i = 0; i < min; i++) {
            executor.prestartCoreThread();
        }
    }

    public void execute(final S source, Runnable task) {
        synchronized (queues) {
            ArrayDeque<Runnable> queue = queues.get(source);
            // A mapped queue means a drain is already running or submitted for this source, so
            // appending is enough.
            if (queue != null) {
                queue.add(task);
                return;
            }
            queue = new ArrayDeque<Runnable>();
            queue.add(task);
            queues.put(source, queue);
        }
        executor.execute(() -> drain(source));
    }

    private void drain(S source) {
        while (true) {
            Runnable task;
            synchronized (queues) {
                ArrayDeque<Runnable> queue = queues.get(source);
                // The entry is removed only here, under the same lock as execute's check, so no
                // task is added to a queue whose drain has already returned.
                task = queue.peek();
                if (task == null) {
                    queues.remove(source);
                    return;
                }
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                logger.error("Task of " + source + " failed", e);
            }
            synchronized (queues) {
                queues.get(source).poll();
            }
        }
    }

    public void shutdown() {
        executor.shutdown();
    }
}
