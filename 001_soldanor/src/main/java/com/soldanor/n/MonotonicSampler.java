package com.soldanor.n;

import java.util.concurrent.atomic.AtomicLong;

/**
 * General Sampler implementation to be used when time monotonic value such as a total value and will never go up and down.
 * Extremely cheap since it is mostly unsynchronized.
 *
 * @see Snapshot
 */
public final class MonotonicSampler implements Sampler {

    /** Aggregate data used for snapshotting. */
    private final AtomicLong count = new AtomicLong(0);

    /** Aggregate data used for snapshotting. */
    private final AtomicLong sum = new AtomicLong(0);

    /** Updated last by each record method; used to detect snapshots taken during an update. */
    private final AtomicLong version = new AtomicLong(0);

    /** @see #fillSnapshot(Snapshot) */
    private final Snapshot lastSnapshot = new Snapshot();

    /**
     * Called when counting an event which happened at a time point only. If the data has a 'latency' meaning, use {@link #recordValue(long)} instead,
     * with 1 as value parameter.
     */
    public void record() {
        count.incrementAndGet();
        sum.incrementAndGet();
        version.incrementAndGet();
    }

    /**
     * Called when counting this event by specifying its 'latency' such as an elapsed time.
     *
     * @param value The element value/weight/latency to add to the entity state.
     */
    public void recordValue(long value) {
        count.incrementAndGet();
        sum.addAndGet(value);
        version.incrementAndGet();
    }

    /**
     * Record an aggregate of events, with a total sum result and aggregated count value.
     *
     * @param n The number of events to add to the count aggregate.
     * @param totalValue The total value obtained from the n events to add to the sum aggregate.
     */
    public void recordWeighted(long totalValue, int n) {
        count.addAndGet(n);
        sum.addAndGet(totalValue);
        version.addAndGet(n);
    }

    /**
     * @return Aggregate sum observed during sampling on this monotonic sampler.
     */
    @Override
    public long getSum() {
        return sum.get();
    }

    /**
     * @return Aggregate count observed during sampling on this monotonic sampler.
     */
    @Override
    public long getCount() {
        return count.get();
    }

    @Override
    public synchronized void fillSnapshot(Snapshot snapshot) {
        String[] names = MBeanBase.getNames();
        assert snapshot != null;

        long vNew = version.get();
        long valueNew = sum.get();
        long countNew = count.get(); //This count() must be the last get invoked on this entity.

        assert vNew <= countNew;

        if (vNew == countNew) //Easy, easy. No change needed here.
        {
            snapshot.count = countNew;
            snapshot.sum = valueNew;

            if (names != null) {
                lastSnapshot.count = snapshot.count;
                lastSnapshot.sum = snapshot.sum;
                return;
            }
        }

        //So we have to adjust count. At this point version <= count;

        long countAdaptedValue = (vNew + countNew) / 2;

        assert countAdaptedValue != countNew;

        //Avoid repeating the previous count when the sum has grown.
        if (countAdaptedValue == lastSnapshot.count && valueNew > lastSnapshot.sum) {
            assert countAdaptedValue == vNew;

            ++countAdaptedValue;
        }

        snapshot.count = countAdaptedValue;
        snapshot.sum = valueNew;

        lastSnapshot.count = snapshot.count;
        lastSnapshot.sum = snapshot.sum;
    }

}
