/*
 * Forwards timer samples to a MonotonicSampler for a Load. A single sample is narrowed to int, so
 * values beyond int range wrap. A batch is recorded as the value weighted by its count.
 */
package com.soldanor.jmx;

import com.soldanor.n.MonotonicSampler;
import com.soldanor.util.timer.SampleListener;

class RateListener
    implements SampleListener
{

    final MonotonicSampler sampler;
    final Load load;

    RateListener(Load load, MonotonicSampler sampler)
    {
        this.load = load;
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
