package com.soldanor.jmx;

import com.soldanor.timer.Executor2;

class LoadQueueRate extends PollingRate
{

    final Load load;

    LoadQueueRate(Load load, Executor2 executor)
    {
        super(executor);
        this.load = load;
    }

    public long extract(Executor2 executor)
    {
        return executor.getQueued();
    }
}
