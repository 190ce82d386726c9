package com.soldanor.n;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Something like a synchronized volatile long, used as a concurrent-safe load and high watermark counter.
 * <u>Implementation note</u>: to keep it short and simple, for peak computation we ignore the case of multiple add operations concurrently exceeding the old peak value.
 * This could lead to a slightly wrong peak value in extremely rare cases.
 */
public class LoadCounter {

    /** Total aggregated added values. */
    private final AtomicLong totalAdded = new AtomicLong(0);

    /** Total aggregated released values. */
    private final AtomicLong totalReleased = new AtomicLong(0);

    /** Current load value. */
    private final AtomicLong current = new AtomicLong(0);

    /** Highest value ever achieved by the counter. */
    private volatile long peak = 0;

    /** Name of this instance. */
    private final String name;

    /** Keeps track whether this counter went negative at least once. */
    private boolean warned = false;

    /** Prefix of the message logged when the counter goes negative. */
    private static final String logPrefix = decode("");

    /** Create a LoadCounter instance. */
    public LoadCounter(String name) {
        this.name = name;
    }

    /** Decodes an obfuscated string constant. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 76;
                    break;
                case 1:
                    mask = 89;
                    break;
                case 2:
                    mask = 60;
                    break;
                case 3:
                    mask = 87;
                    break;
                case 4:
                    mask = 46;
                    break;
                case 5:
                    mask = 126;
                    break;
                default:
                    mask = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (6 ^ mask));
            i++;
        }
        return new String(chars).intern();
    }

    /**
     * Increments by one the current load counter.
     */
    public void increment() {
        add(1);
    }

    /**
     * Adds n to the current load.
     */
    public void add(int n) {
        totalAdded.addAndGet(n);
        String[] names = MBeanBase.getNames();
        long ldNew = current.addAndGet(n);
        while (ldNew > peak) {
            //Note that this is not concurrent safe but the final result is correct anyway (see comment on class LoadCounter).
            peak = ldNew;
            if (names == null)
                break;
        }
    }

    /**
     * Decrements by one the current load counter.
     */
    public void decrement() {
        release(1);
    }

    /**
     * Release n from the current load.
     */
    public void release(int n) {
        long ldExpected = current.addAndGet(-n);
        totalReleased.addAndGet(n);
        if (ldExpected < 0 && !warned) {
            DiagnosticLog.getLogger().warn(logPrefix + name);
            warned = true;
        }
    }

    /**
     * @return the current load value, which can't go below zero.
     */
    public int getCurrent() {
        long ldE = current.get();
        if (ldE < 0) return 0;
        return (int) ldE;
    }

    /**
     * @return the highest value this counter ever reached.
     */
    public int getPeak() {
        return (int) peak;
    }

    /**
     * Set the current peak value to the current load value, even if it's lower than the current peak.
     */
    public void updatePeak() {
        peak = getCurrent();
    }

    /** Total aggregated added values. */
    public long getTotalAdded() {
        return totalAdded.get();
    }

    /** Total aggregated released values. */
    public long getTotalReleased() {
        return totalReleased.get();
    }
}
