/*
 * A task that, when run, passes the session id, the level it was built with, the time since it was
 * built and the slot to the registry's expireFor, logging any failure as a warning instead of
 * throwing it.
 */
package com.soldanor.session;

import com.soldanor.buffer.SlotRegistry;
import com.soldanor.net.exceptions.SessionCloseException;

/**
 * Expires a session nobody held for its timeout, unless it was taken up again meanwhile (its level moved on).
 */
class DelayedUnsubscribe implements Runnable {
    private final SubscriptionRegistry registry;
    private final String id;
    private final int level;
    private final SlotRegistry slot;
    /**
     * Taken at construction, so the delay passed measures scheduling to run.
     */
    private final long scheduled = System.currentTimeMillis();

    DelayedUnsubscribe(SubscriptionRegistry registry, String id, int level, SlotRegistry slot) {
        this.registry = registry;
        this.id = id;
        this.level = level;
        this.slot = slot;
    }

    @Override
    public void run() {
        try {
            SubscriptionRegistry.expireFor(registry, id, level, System.currentTimeMillis() - scheduled, slot);
        } catch (SessionCloseException | RuntimeException e) {
            SubscriptionRegistry.getTraceLog().warn("Session " + id + " not expired: " + e.getMessage(), e);
        }
    }
}
