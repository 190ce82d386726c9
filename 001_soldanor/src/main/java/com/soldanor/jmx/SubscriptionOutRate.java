/*
 * Registered by ItemSubscription.subscribe as its active-pool reader; it reads the executor's
 * active count each time its value is taken.
 */
package com.soldanor.jmx;

import com.soldanor.timer.PoolStatistics;

class SubscriptionOutRate extends PollingRate
{

    final ItemSubscription subscription;

    SubscriptionOutRate(ItemSubscription subscription, PoolStatistics executor)
    {
        super(executor);
        this.subscription = subscription;
    }

    public long extract(PoolStatistics executor)
    {
        return executor.getActive();
    }
}
