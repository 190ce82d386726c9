/*
 * Tracks when the connection last saw activity and drives a periodic PingTask that sends PINGREQ
 * packets and reports a missing ping response to the StatusListener. start schedules the task
 * once, markActivity resets the idle clock and pending-ping count, and stop cancels the schedule.
 * All three take the shared ReentrantLock, which PingTask also holds while it reads and updates
 * this state through the static accessors. When the keep-alive is zero or negative, start,
 * markActivity and stop do nothing.
 */
package com.soldanor.mqtt_client.internal;

import com.soldanor.mqtt_client.client.StatusListener;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class KeepAliveMonitor {

    /**
     * Subtracted from the keep-alive period so each check runs somewhat before a full keep-alive
     * interval has passed.
     */
    private static final int schedulingMarginMillis = 500;

    private volatile long lastActivityMillis = 0;

    private volatile int pendingPingCount = 0;

    private final long keepAliveMillis;

    private final StatusListener sender;

    private final ScheduledExecutorService scheduler;

    private final ReentrantLock lock = new ReentrantLock();
    private ScheduledFuture<?> scheduledFuture;

    public KeepAliveMonitor(final StatusListener sender, final int keepAliveSeconds, final ScheduledExecutorService scheduler) {
        this.sender = sender;
        this.keepAliveMillis = TimeUnit.SECONDS.toMillis(keepAliveSeconds);
        this.scheduler = scheduler;
    }

    /**
     * Start monitoring Keep Alive ping-pongs.
     */
    public void start() {
        if (keepAliveMillis > 0l) {
            lock.lock();
            try {
                if (scheduledFuture == null) {
                    // Resetting the clock first means the run at delay 0 sees almost no idle time
                    // and sends no ping.
                    markActivity();
                    PingTask pingTask = new PingTask(this);
                    // For a 60-second keep-alive the task runs at once and then every 59500 ms.
                    // Keep-alive is given in whole seconds, so a positive value is at least 1000
                    // ms and the period at least 500 ms.
                    scheduledFuture = scheduler.scheduleAtFixedRate(pingTask, 0, keepAliveMillis - schedulingMarginMillis, TimeUnit.MILLISECONDS);
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Mark last activity time.
     */
    public void markActivity() {
        if (keepAliveMillis > 0l) {
            lock.lock();
            try {
                lastActivityMillis = System.currentTimeMillis();
                pendingPingCount = 0;
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Stop monitoring Keep Alive ping-pongs.
     */
    public void stop() {
        if (keepAliveMillis > 0l) {
            lock.lock();
            try {
                if (scheduledFuture != null) {
                    // cancel(false) lets a run already in progress finish, and clearing the future
                    // lets a later start schedule again.
                    scheduledFuture.cancel(false);
                    scheduledFuture = null;
                }
            } finally {
                lock.unlock();
            }
        }
    }
    static ReentrantLock getLock(KeepAliveMonitor monitor) {
        return monitor.lock;
    }
    static long getLastActivity(KeepAliveMonitor monitor) {
        return monitor.lastActivityMillis;
    }
    static long getKeepAliveMillis(KeepAliveMonitor monitor) {
        return monitor.keepAliveMillis;
    }
    static int getPendingPingCount(KeepAliveMonitor monitor) {
        return monitor.pendingPingCount;
    }
    static StatusListener getSender(KeepAliveMonitor monitor) {
        return monitor.sender;
    }
    /**
     * Returns the count before the increment; PingTask calls it while holding the lock, and
     * markActivity sets the count back to zero.
     */
    static int incrementPendingPings(KeepAliveMonitor monitor) {
        return monitor.pendingPingCount++;
    }
}
