package com.soldanor.n;

/**
 * A source of aggregated data: a sum of recorded values and the count of records, read together
 * through {@link #fillSnapshot(Snapshot)}.
 */
public interface Sampler {

    long getSum();

    long getCount();

    /** Copies the current sum and count into the snapshot. */
    void fillSnapshot(Snapshot snapshot);
}
