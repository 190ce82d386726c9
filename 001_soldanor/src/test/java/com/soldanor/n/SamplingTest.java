/*
 * Exercises three samplers on their own: a RateMeter reading a value the test changes, a
 * MonotonicSampler's sum and count, and a LoadCounter's current, peak and running totals.
 */
package com.soldanor.n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The samplers the beans' sampled values rest on. */
class SamplingTest {

    @Test
    void rateMeterReportsGrowthPerSecondAndKeepsPeak() throws Exception {
        // A one-element array lets the anonymous RateMeter read a value the test changes between
        // samples.
        long[] value = {0};
        RateMeter meter = new RateMeter() {
            public long readCurrent() {
                return value[0];
            }
        };
        Thread.sleep(20);
        value[0] = 1000;
        meter.sample();
        double rate = meter.getRate();
        // A rise of 1000 over at least 20 ms gives at most 1000 * 1000 / 20 = 50,000 per second;
        // any extra elapsed time only lowers the rate.
        assertTrue(rate > 0 && rate <= 1000 * 1000 / 20.0, "rate " + rate);
        Thread.sleep(20);
        // No growth since the last sample, so the rate falls to 0 while the peak keeps the first
        // rate.
        meter.sample();
        assertEquals(0, meter.getRate());
        assertEquals(rate, meter.getPeakRate());
    }

    @Test
    void monotonicSamplerSnapshotsSumAndCount() {
        MonotonicSampler sampler = new MonotonicSampler();
        sampler.recordValue(30);
        // The weighted call adds 70 to the sum and 3 to the count: 30 + 70 = 100 and 1 + 3 = 4.
        sampler.recordWeighted(70, 3);
        Snapshot snapshot = new Snapshot();
        sampler.fillSnapshot(snapshot);
        assertEquals(100, snapshot.sum);
        assertEquals(4, snapshot.count);
    }

    @Test
    void loadCounterTracksPeakAndNeverGoesBelowZero() {
        LoadCounter counter = new LoadCounter("test");
        counter.add(3);
        counter.release(2);
        assertEquals(1, counter.getCurrent());
        assertEquals(3, counter.getPeak());
        // Releasing 5 with only 1 current clamps current at 0, yet the released total counts all
        // of it: 2 + 5 = 7.
        counter.release(5);
        assertEquals(0, counter.getCurrent());
        assertEquals(3, counter.getTotalAdded());
        assertEquals(7, counter.getTotalReleased());
    }
}
