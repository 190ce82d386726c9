package com.soldanor.server.buffer;

import com.soldanor.buffer.Throttle;
import com.soldanor.subscription.SubscriptionRequest;

/**
 * A task run again and again for a session, paced by the session's throttle: while it is active it runs
 * every interval (the throttle's least interval unless the task sets its own); after a failure it runs
 * again only if it is retryable.
 */
public abstract class ScheduledTask {

    protected final SubscriptionRequest session;

    protected final Throttle throttle;

    protected final long id;

    protected ScheduledTask(SubscriptionRequest session, Throttle throttle, long id) {
        this.session = session;
        this.throttle = throttle;
        this.id = id;
    }

    public abstract boolean isActive();

    public abstract boolean isRetryable();

    /** The time between two runs; defaultInterval is the throttle's. */
    public abstract long getInterval(long defaultInterval);

    /** When the task runs next after a run at time now (ms), or -1 for never; failed tells the run failed. */
    public long nextRun(long now, boolean failed) {
        if (!isActive() || (failed && !isRetryable())) {
            return -1;
        }
        return now + getInterval(throttle.minInterval);
    }
}
