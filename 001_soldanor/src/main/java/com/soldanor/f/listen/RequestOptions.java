package com.soldanor.f.listen;

/**
 * How a client asked its session's updates to come: reliably or at best effort, and, in strict sync,
 * timed to a reference time; with the clock the session's times are read from.
 */
public class RequestOptions {
    private final boolean bestEffort;

    private final boolean strictSync;

    private final long referenceTime;

    public RequestOptions(boolean bestEffort, boolean strictSync, long referenceTime) {
        this.bestEffort = bestEffort;
        this.strictSync = strictSync;
        this.referenceTime = referenceTime;
    }

    public boolean isBestEffort() {
        return bestEffort;
    }

    public boolean isStrictSync() {
        return strictSync;
    }

    public long getReferenceTime() {
        return referenceTime;
    }

    public long currentTime() {
        return System.currentTimeMillis();
    }
}
