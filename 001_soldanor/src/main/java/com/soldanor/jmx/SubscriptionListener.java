/*
 * Feeds timer samples into the owning ItemSubscription's sink. The sink is read at every event, so
 * attach must have created it first. Single samples are narrowed to int, and batches are weighted
 * by their count.
 */
package com.soldanor.jmx;

import com.soldanor.util.timer.SampleListener;

class SubscriptionListener
    implements SampleListener
{

    final ItemSubscription subscription;

    SubscriptionListener(ItemSubscription subscription)
    {
        this.subscription = subscription;
    }

    public void onSample(long value)
    {
        subscription.sink.recordValue((int)value);
    }

    public void onSamples(int count, long value)
    {
        subscription.sink.recordWeighted(value, count);
    }
}
