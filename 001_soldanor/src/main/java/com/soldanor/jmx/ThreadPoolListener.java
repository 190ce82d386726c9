/*
 * Forwards timer samples to a MonotonicSampler for a ThreadPool. A single sample is narrowed to
 * int, so values beyond int range wrap. A batch is recorded as the value weighted by its count.
 */
package com.soldanor.jmx;

import com.soldanor.n.MonotonicSampler;
import com.soldanor.util.timer.SampleListener;

class ThreadPoolListener
    implements SampleListener
{

    final MonotonicSampler sampler;
    final ThreadPool pool;

    ThreadPoolListener(ThreadPool pool, MonotonicSampler sampler)
    {
        this.pool = pool;
        this.sampler = sampler;
    }

    public void onSample(long value)
    {
        sampler.recordValue((int)value);
    }

    public void onSamples(int count, long value)
    {
        sampler.recordWeighted(value, count);
    }
}
