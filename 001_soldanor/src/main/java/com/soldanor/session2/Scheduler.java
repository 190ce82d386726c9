package com.soldanor.session2;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Runs the timed steps of the sessions (their delayed closes and releases) on a thread of its own. */
public class Scheduler {
    private static final Scheduler instance = new Scheduler();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "Session scheduler");
        thread.setDaemon(true);
        return thread;
    });

    public static Scheduler getInstance() {
        return instance;
    }

    /**
     * Runs the task at the given time (ms since the epoch); with a period, again after each period, at a
     * fixed rate or a fixed delay after each run.
     */
    public void schedule(Runnable task, long period, long time, boolean fixedRate) {
        long delay = Math.max(0, time - System.currentTimeMillis());
        if (period <= 0) {
            executor.schedule(task, delay, TimeUnit.MILLISECONDS);
        } else if (fixedRate) {
            executor.scheduleAtFixedRate(task, delay, period, TimeUnit.MILLISECONDS);
        } else {
            executor.scheduleWithFixedDelay(task, delay, period, TimeUnit.MILLISECONDS);
        }
    }
}
