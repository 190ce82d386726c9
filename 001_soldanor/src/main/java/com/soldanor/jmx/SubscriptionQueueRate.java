package com.soldanor.jmx;

import com.soldanor.timer.Executor2;

class SubscriptionQueueRate extends PollingRate
{

    final ItemSubscription subscription;

    SubscriptionQueueRate(ItemSubscription subscription, Executor2 executor)
    {
        super(executor);
        this.subscription = subscription;
    }

    public long extract(Executor2 executor)
    {
        return executor.getQueued();
    }
}
