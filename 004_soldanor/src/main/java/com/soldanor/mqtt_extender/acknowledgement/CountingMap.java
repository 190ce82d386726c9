/*
 * Concurrent string-keyed map that reports its changes to listeners reached through its owning
 * BrokerConnection. A pending counter links put and flush, while removal notification is separate
 * from that counter.
 */
package com.soldanor.mqtt_extender.acknowledgement;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A map that counts the insertions not yet notified and notifies that count
 * on every put; every successful remove is notified as well.
 */
class CountingMap extends ConcurrentHashMap<String, Object> {
    private static final long serialVersionUID = -390505876673418875L;

    final BrokerConnection owner;

    private CountingMap(BrokerConnection owner) {
        this.owner = owner;
    }

    /**
     * Counts puts not yet reported. It keeps growing while no insertion callback is set, so the
     * first flush after one is set reports the whole backlog: three puts with no callback, then
     * one put with a callback, reports 4.
     */
    private final AtomicInteger pendingCount = new AtomicInteger(0);

    @Override
    public Object put(String s, Object p) {
        this.pendingCount.incrementAndGet();
        // The count is flushed before the entry is stored, so a listener sees the new count before
        // the key is visible in the map; replacing an existing key still counts as a put.
        flush();
        return super.put(s, p);
    }

    @Override
    public Object remove(Object key) {
        // Only a removal that actually found a value notifies; removing an absent key returns null
        // without any notification.
        Object val = super.remove(key);
        if (val != null && BrokerConnection.getRemovalCallback(this.owner) != null)
            BrokerConnection.getRemovalListener(this.owner).onRemoved();
        return val;
    }

    void flush() {
        if (BrokerConnection.getInsertionCallback(this.owner) != null) {
            // getAndSet reads and clears the counter atomically, so each concurrent put is
            // included in exactly one reported count.
            int n = this.pendingCount.getAndSet(0);
            BrokerConnection.getInsertionListener(this.owner).onInserted(n);
        }
    }
}
