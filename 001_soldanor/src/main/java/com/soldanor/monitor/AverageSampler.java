package com.soldanor.monitor;

import com.soldanor.n.Sampler;
import com.soldanor.n.Snapshot;

/**
 * Average value per record of a {@link Sampler} over the last sampling period: the growth of the
 * sum divided by the growth of the count between two samples.
 */
public final class AverageSampler {

    private final Sampler source;

    /** When true, a period without records keeps the previous average instead of 0. */
    private final boolean keepLast;

    private final Snapshot snapshot = new Snapshot();

    private long lastSum;

    private long lastCount;

    private double average;

    public AverageSampler(Sampler source, boolean keepLast) {
        this.source = source;
        this.keepLast = keepLast;
        source.fillSnapshot(snapshot);
        lastSum = snapshot.sum;
        lastCount = snapshot.count;
    }

    /** Closes the period. */
    public void sample() {
        addSample(0, 0);
    }

    /** Closes the period, counting in count more records of total value sum. */
    public synchronized void addSample(long count, long sum) {
        source.fillSnapshot(snapshot);
        long records = snapshot.count - lastCount + count;
        long total = snapshot.sum - lastSum + sum;
        lastCount = snapshot.count;
        lastSum = snapshot.sum;
        if (records > 0) {
            average = total / (double) records;
        } else if (!keepLast) {
            average = 0;
        }
    }

    /** @return the average of the last closed period. */
    public synchronized double getAverage() {
        return average;
    }
}
