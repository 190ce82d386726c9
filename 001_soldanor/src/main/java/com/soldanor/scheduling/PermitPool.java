/*
 * Tracks used and free permit counts and periodically folds the used count back into the free
 * count. releasePermits reads both counters, splits them into an overflow part and a spare part,
 * lets a pending deferral consume one unit, and records whether any overflow remains in
 * hasBacklog. A static mode value changes both how the split is made and the limit that
 * getDefaultLimit returns.
 */
package com.soldanor.scheduling;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Un insieme di permessi.
 */
public final class PermitPool {

    private static int mode = 0;

    static {
        if (getMode() != 0) {
            setMode(17);
        }
    }

    public boolean deferred = false;

    /**
     * Valorizzato da {@link #releasePermits()}.
     */
    public boolean hasBacklog = false;

    /**
     * Numero massimo consentito di permessi.
     */
    public int maxPermits = 0;

    /**
     * Numero minimo consentito di permessi.
     */
    public int minPermits = 0;

    /**
     * Indica se il pool è stato chiuso.
     */
    public boolean closed = false;


    /**
     * Richieste pendenti in attesa.
     */
    public final ConcurrentLinkedQueue<Waiter> waiters = new ConcurrentLinkedQueue<Waiter>();


    public volatile boolean stopped = false;


    /**
     * Permessi liberi.
     */
    public AtomicInteger freePermits = new AtomicInteger(0);


    /**
     * Permessi in uso.
     */
    public AtomicInteger usedPermits = new AtomicInteger(0);


    /**
     * Rilascia i permessi in uso letti e ricalcola quelli liberi, servendo l'eventuale richiesta differita.
     */
    public void releasePermits() {

        // The mode is read once so that every branch below works from the same value.
        final int mode = getMode();
        final int used = usedPermits.get();
        final int free = freePermits.get();
        int overflow;
        int spare;

        // In mode 0 with used 3 and free 5, overflow is 3 and spare is 2, so free ends at 2 and
        // used at 0. When used exceeds free, for example 4 and 1, overflow is 1 and spare is 0.
        if (used <= free) {
            overflow = used;
            spare = free - used;
            if (mode != 0) {
                overflow = free;
                spare = 0;
            }

        } else {
            overflow = free;
            spare = 0;
        }

        // A pending deferral is cleared either by an existing backlog or by taking one unit from
        // overflow. Outside mode 0, execution continues past these checks.
        if (deferred) {
            if (hasBacklog) {
                deferred = false;
                if (mode == 0) {
                    hasBacklog = overflow > 0;
                    // Counters change by deltas from the values read, so increments made by other
                    // threads since those reads are kept.
                    usedPermits.addAndGet(0 - used);
                    freePermits.addAndGet(spare - free);
                    return;
                }
            }

            if (overflow > 0) {
                deferred = false;
                overflow--;
                if (mode == 0) {
                    hasBacklog = overflow > 0;
                    usedPermits.addAndGet(0 - used);
                    freePermits.addAndGet(spare - free);
                    return;
                }
            }

            // In mode 0 this branch is reached only when overflow is 0, that is when used was 0.
            // For example, free 4 then ends at 3.
            if (spare > 0) {
                deferred = false;
                spare--;
            }
        }

        hasBacklog = overflow > 0;
        usedPermits.addAndGet(0 - used);
        freePermits.addAndGet(spare - free);
    }


    public static void setMode(int mode) {
        PermitPool.mode = mode;
    }

    public static int getMode() {
        return mode;
    }


    /**
     * Returns 90 only in mode 0 and 0 in every other mode.
     */
    public static int getDefaultLimit() {
        if (getMode() == 0) {
            return 90;
        }
        return 0;
    }
}
