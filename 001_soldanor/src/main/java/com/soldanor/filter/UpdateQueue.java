package com.soldanor.filter;

import com.soldanor.dispatch.ItemUpdate;

import java.util.ArrayDeque;

/**
 * The updates of an item waiting to be sent to a session. A lossy queue keeps at most its capacity (no
 * limit when 0), dropping the oldest updates; a lossless one keeps them all.
 */
class UpdateQueue {
    private final ArrayDeque<ItemUpdate> updates = new ArrayDeque<>();
    private final int capacity;
    private final boolean lossless;
    private long dropped;

    UpdateQueue(int capacity, boolean lossless) {
        this.capacity = capacity;
        this.lossless = lossless;
    }

    synchronized void add(ItemUpdate update) {
        if (!lossless && capacity > 0 && updates.size() >= capacity) {
            updates.poll();
            dropped++;
        }
        updates.add(update);
    }

    synchronized boolean isEmpty() {
        return updates.isEmpty();
    }

    synchronized ItemUpdate peek() {
        return updates.peek();
    }

    synchronized ItemUpdate poll() {
        return updates.poll();
    }

    synchronized void clear() {
        updates.clear();
    }

    synchronized long getDropped() {
        return dropped;
    }
}
