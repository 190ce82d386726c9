/*
 * Turns handles into tokens by adding them to a shared queue, and recovers them only from Deferred
 * tickets owned by that queue. A counter rises per token issued and falls per handle recovered;
 * until the first toToken call, getCount and peekSize report zero.
 */
package com.soldanor.timer;

import com.soldanor.l.util.Deferred;
import com.soldanor.l.util.SharedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/** Converts handle objects to tokens kept in a shared queue and back, counting the handles
 * that are still outstanding.
 */

public class HandlePool {

    private final SharedQueue<Handle> pool;
    private final AtomicInteger activeCount;
    private volatile boolean initialized;

    public HandlePool() {
        pool = new SharedQueue<Handle>();
        activeCount = new AtomicInteger(0);
        initialized = false;
    }

    public Object toToken(Handle handle) {
        if (! initialized) {
            initialized = true;
        }
        activeCount.incrementAndGet();
        return pool.add(handle);
    }

    public Handle fromToken(Object token) {
        assert initialized;
        if (token == null) return null;
        if (!(token instanceof Deferred)) return null;
        Deferred ticket = (Deferred) token;
        // Tickets from another queue are rejected, leaving the count untouched.
        if (ticket.getOwner() != pool) return null;
        Object val = ticket.getValue();
        if (val == null) return null;
        assert val instanceof Handle;
        // Reached only with a non-null value, so failed lookups never lower the count.
        activeCount.decrementAndGet();
        return (Handle) val;
    }

    public int getCount() {
        if (! initialized) return 0;
        int count = activeCount.get();
        assert count >= 0;
        return count;
    }

    public long peekSize() {
        if (! initialized) return 0;
        Handle top = pool.peek();
        if (top == null) return 0;
        return top.getSize();
    }
}
