package com.soldanor.jmx;

import com.soldanor.n.RateMeter;

/** Rate of the tasks a pool took from its queue, per second. */
class PoolThroughputSampler extends RateMeter
{

    final ThreadPool pool;

    PoolThroughputSampler(ThreadPool pool)
    {
        this.pool = pool;
    }

    public long readCurrent()
    {
        return ThreadPool.queueOf(pool).getCount();
    }
}
