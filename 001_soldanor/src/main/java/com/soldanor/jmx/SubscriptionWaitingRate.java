/*
 * Registered by ItemSubscription.subscribe as its waiting reader; it reads the executor's waiting
 * count each time its value is taken.
 */
package com.soldanor.jmx;

import com.soldanor.timer.PoolStatistics;

class SubscriptionWaitingRate extends PollingRate
{

    final ItemSubscription subscription;

    SubscriptionWaitingRate(ItemSubscription subscription, PoolStatistics executor)
    {
        super(executor);
        this.subscription = subscription;
    }

    public long extract(PoolStatistics executor)
    {
        return executor.getWaiting();
    }
}
