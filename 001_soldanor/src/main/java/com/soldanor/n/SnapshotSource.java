package com.soldanor.n;

/** A {@link Sampler} over a gauge read on demand; it counts as one record of its current value. */
public interface SnapshotSource extends Sampler {

    /** @return the current value of the gauge. */
    long getValue();

    /** @return true when the measured object is gone and the source can be dropped. */
    boolean isClosed();

    @Override
    default long getSum() {
        return getValue();
    }
}
