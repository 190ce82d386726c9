/*
 * Scheduled task tied to a SessionContext that always reports itself active and not retryable. It
 * overrides the interval with a fixed value.
 */
package com.soldanor.operations;

import com.soldanor.client.SessionContext;
import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.server.buffer.ScheduledTask;
import com.soldanor.buffer.Throttle;

class DelayedTask extends ScheduledTask {

    final SessionContext owner;


    DelayedTask(SessionContext owner, SubscriptionRequest action, Throttle setup, long id) {
        super(action, setup, id);

        this.owner = owner;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean isRetryable() {
        return false;
    }

    @Override
    public long getInterval(long defaultInterval) {
        // defaultInterval is ignored, so getInterval(1000) and getInterval(0) both return 125.
        return 125L;
    }

}
