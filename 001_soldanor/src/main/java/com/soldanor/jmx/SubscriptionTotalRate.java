/*
 * A rate whose extracted value is the thread count read from the pool statistics passed to
 * extract; the statistics given at construction go to the PollingRate base.
 */
package com.soldanor.jmx;

import com.soldanor.timer.PoolStatistics;

class SubscriptionTotalRate extends PollingRate
{

    final ItemSubscription subscription;

    SubscriptionTotalRate(ItemSubscription subscription, PoolStatistics executor)
    {
        super(executor);
        this.subscription = subscription;
    }

    public long extract(PoolStatistics executor)
    {
        return executor.getThreadCount();
    }
}
