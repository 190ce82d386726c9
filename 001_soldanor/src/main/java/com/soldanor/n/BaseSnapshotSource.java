package com.soldanor.n;

/**
 * Minimal base {@link Sampler} class. Implements {@link #getCount()} and derived classes should implement
 * {@link #getSum()}.
 */
public abstract class BaseSnapshotSource implements Sampler {

    @Override
    public final long getCount() {
        return 1;
    }

    @Override
    public void fillSnapshot(Snapshot snapshot) {
        assert snapshot != null;

        snapshot.sum = getSum();
        snapshot.count = getCount();
    }

}
