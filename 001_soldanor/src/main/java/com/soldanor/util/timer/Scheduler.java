package com.soldanor.util.timer;

import com.soldanor.init.Logger;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks after a delay on one daemon thread of its own, named as given. A task that throws is
 * logged and does not stop the others.
 */
public class Scheduler {
    private static final Logger logger = Logger.getLogger("com.soldanor.util.timer");

    private final ScheduledThreadPoolExecutor executor;

    public Scheduler(final String name) {
        executor = new ScheduledThreadPoolExecutor(1, task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        });
        executor.setRemoveOnCancelPolicy(true);
    }

    public void schedule(final Runnable task, long delayMillis) {
        executor.schedule(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                logger.error("Scheduled task failed", e);
            }
        }, Math.max(delayMillis, 0), TimeUnit.MILLISECONDS);
    }
}
