package com.soldanor.n;

/** Sum and count of a {@link Sampler}, read at one time. */
public final class Snapshot {

    public long sum;

    public long count;
}
