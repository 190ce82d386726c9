/*
 * Registers four polling gauges on a Load for one PoolStatistics, and routes sample events from
 * connectors into a shared sampler pair. subscribe adds the queue, active, waiting and total
 * readers to Load's lists. attach wires a connector to a SubscriptionListener, which writes into
 * sink.
 */
package com.soldanor.jmx;

import com.soldanor.n.MonotonicSampler;
import com.soldanor.monitor.AverageSampler;
import com.soldanor.timer.Connector;
import com.soldanor.timer.PoolStatistics;

class ItemSubscription
{

    public final PoolStatistics item;
    final Load load;
    public AverageSampler connection;
    public MonotonicSampler sink;

    public ItemSubscription(Load load, PoolStatistics item)
    {
        this.load = load;
        this.item = item;
    }

    public void subscribe()
    {
        Load.getPoolQueue(load).add(new SubscriptionQueueRate(this, item));
        Load.getActivePooledThreads2(load).add(new SubscriptionOutRate(this, item));
        Load.getWaitingPooledThreads2(load).add(new SubscriptionWaitingRate(this, item));
        Load.getTotalPooledThreads2(load).add(new SubscriptionTotalRate(this, item));
    }

    public void attach(Connector connector)
    {
        // The samplers are created only on the first attach, and later attaches reuse the same
        // sink. They are set before addListener, so the listener finds sink non-null when the
        // connector fires.
        if(sink == null)
        {
            sink = new MonotonicSampler();
            connection = new AverageSampler(sink, false);
        }
        connector.addListener(new SubscriptionListener(this));
    }

}
