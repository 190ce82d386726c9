package com.soldanor.jmx;

import com.soldanor.timer.Executor2;

class SubscriptionWaitingRate extends PollingRate
{

    final ItemSubscription subscription;

    SubscriptionWaitingRate(ItemSubscription subscription, Executor2 executor)
    {
        super(executor);
        this.subscription = subscription;
    }

    public long extract(Executor2 executor)
    {
        return executor.getWaiting();
    }
}
