package com.soldanor.monitor;

/**
 * A management bean whose statistics are refreshed by a periodic call to {@link #takeSample()}.
 */
public abstract class SampledBean {

    /** Refreshes the sampled values; called once per sampling period. */
    public abstract void takeSample();
}
