/*
 * Holds shared Slot constants, each built from one RequestKind, and two static checks that
 * classify a registry's current request by its kind. Both checks also read or update shared init
 * state in InitCounters and DebugSwitch.
 */
package com.soldanor.session.api;

import com.soldanor.init.DebugSwitch;
import com.soldanor.init.InitCounters;
import com.soldanor.protocol.RequestKind;
import com.soldanor.buffer.Slot;
import com.soldanor.session2.buffer.SlotFilter;
import com.soldanor.buffer.SlotRegistry;

public class SessionFilters extends SlotFilter {
    public static final Slot FILTER_D;
    public static final Slot FILTER_W;
    public static final Slot FILTER_Q;
    public static final Slot FILTER_R;
    public static final Slot FILTER_A;
    /** A session locked by another open, to be tried again. */
    public static final Slot LOCK_FAILED;

    public SessionFilters() {
    }

    public static boolean isAccepted(SlotRegistry registry) {
        // Shared init state is read and updated alongside the check.
        int[] counters = InitCounters.getCounters();
        boolean accepted = false;
        // Accepted kinds are VALIDATED, ACTIVE, DEFERRED and WAITING; RETRY or QUEUED give false.
        // registry.request must be non-null.
        if(registry.request.kind == RequestKind.VALIDATED || registry.request.kind == RequestKind.ACTIVE || registry.request.kind == RequestKind.DEFERRED || registry.request.kind == RequestKind.WAITING) {
            accepted = true;
        }

        if (counters == null) {
            DebugSwitch.setEnabled(DebugSwitch.isEnabled());
        }

        return accepted;
    }

    public static boolean isRejected(SlotRegistry registry) {
        // Shared init state is read and updated alongside the check.
        InitCounters.getCounters();
        // True for every kind except ACTIVE and DEFERRED, so a WAITING request counts as both
        // accepted and rejected.
        boolean rejected = registry.request.kind != RequestKind.ACTIVE && registry.request.kind != RequestKind.DEFERRED;
        if (DebugSwitch.isEnabled()) {
            // With debug on, each call swaps in a fresh one-element counter array.
            InitCounters.setCounters(new int[1]);
        }
        return rejected;
    }

    static {
        FILTER_A = new Slot(RequestKind.ACTIVE);
        FILTER_D = new Slot(RequestKind.DEFERRED);
        FILTER_W = new Slot(RequestKind.WAITING);
        FILTER_R = new Slot(RequestKind.RETRY);
        FILTER_Q = new Slot(RequestKind.QUEUED);
        // Uses the same RETRY kind as FILTER_R but is a separate Slot object, so reference
        // comparisons tell the two apart.
        LOCK_FAILED = new Slot(RequestKind.RETRY);
    }
}
