package com.soldanor.jmx;

import java.util.concurrent.atomic.AtomicLong;

/** Cumulative count of events, with the count of the last sampling period. */
final class Counter {

    private final AtomicLong total = new AtomicLong();

    private long periodStart;

    private volatile long lastPeriod;

    void count() {
        total.incrementAndGet();
    }

    void count(long n) {
        total.addAndGet(n);
    }

    long getTotal() {
        return total.get();
    }

    /** Closes the sampling period. */
    synchronized void sample() {
        long now = total.get();
        lastPeriod = now - periodStart;
        periodStart = now;
    }

    /** @return the events counted in the last closed period. */
    int getLastPeriod() {
        return (int) lastPeriod;
    }
}
