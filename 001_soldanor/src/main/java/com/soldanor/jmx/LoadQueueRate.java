/*
 * A PollingRate for a Load that reads the executor's queued count each time its value is taken.
 */
package com.soldanor.jmx;

import com.soldanor.timer.PoolStatistics;

class LoadQueueRate extends PollingRate
{

    final Load load;

    LoadQueueRate(Load load, PoolStatistics executor)
    {
        super(executor);
        this.load = load;
    }

    public long extract(PoolStatistics executor)
    {
        return executor.getQueued();
    }
}
