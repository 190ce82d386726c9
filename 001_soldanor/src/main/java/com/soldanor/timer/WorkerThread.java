package com.soldanor.timer;

import com.soldanor.init.Logger;

/**
 * A thread of a worker group, created in the group's thread group. It keeps a stopwatch for
 * timing the calls it runs and the time it has spent busy in them.
 */
public class WorkerThread extends Thread {

    private final WorkerGroup group;
    private final Stopwatch stats = new Stopwatch();
    private long busyTime;

    WorkerThread(WorkerGroup group, Runnable task) {
        super(group.threadGroup, task, group.name + " " + group.threadGroup.activeCount());
        this.group = group;
        setDaemon(true);
        setContextClassLoader(WorkerGroup.getClassLoader(group));
    }

    public WorkerGroup getGroup() {
        return group;
    }

    static Stopwatch stats(WorkerThread thread) {
        return thread.stats;
    }

    static long getBusyTime(WorkerThread thread) {
        return thread.busyTime;
    }

    static void setBusyTime(WorkerThread thread, long millis) {
        thread.busyTime = millis;
    }

    /** Times one call at a time; stop returns the milliseconds and logs them at debug level. */
    static final class Stopwatch {
        private long started;

        void start() {
            started = System.nanoTime();
        }

        long stop(String method, Object argument, String trace, Logger logger) {
            long millis = (System.nanoTime() - started) / 1000000;
            if (logger != null && logger.isDebugEnabled()) {
                logger.debug(trace + " " + method + (argument != null ? " " + argument : "")
                        + " took " + millis + " ms");
            }
            return millis;
        }
    }
}
