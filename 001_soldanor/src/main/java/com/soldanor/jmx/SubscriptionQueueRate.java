/*
 * Registered by ItemSubscription.subscribe as its queue reader; it reads the executor's queued
 * count each time its value is taken.
 */
package com.soldanor.jmx;

import com.soldanor.timer.PoolStatistics;

class SubscriptionQueueRate extends PollingRate
{

    final ItemSubscription subscription;

    SubscriptionQueueRate(ItemSubscription subscription, PoolStatistics executor)
    {
        super(executor);
        this.subscription = subscription;
    }

    public long extract(PoolStatistics executor)
    {
        return executor.getQueued();
    }
}
