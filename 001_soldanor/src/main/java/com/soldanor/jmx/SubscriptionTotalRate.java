package com.soldanor.jmx;

import com.soldanor.timer.Executor2;

class SubscriptionTotalRate extends PollingRate
{

    final ItemSubscription subscription;

    SubscriptionTotalRate(ItemSubscription subscription, Executor2 executor)
    {
        super(executor);
        this.subscription = subscription;
    }

    public long extract(Executor2 executor)
    {
        return executor.getThreadCount();
    }
}
