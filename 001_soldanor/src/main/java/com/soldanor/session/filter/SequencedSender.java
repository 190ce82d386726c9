package com.soldanor.session.filter;

import com.soldanor.dispatch.Update;

import java.util.TreeMap;

/**
 * Hands on an item's updates in the order of their numbers, from a start number on: an update that
 * comes early waits for the ones before it.
 */
class SequencedSender {
    /** Most updates kept waiting for a missing one before the gap is given up. */
    private static final int MAX_WAITING = 1000;

    private final TreeMap<Long, Update> waiting = new TreeMap<>();

    private long next;

    SequencedSender(long start) {
        next = start;
    }

    synchronized void submit(Update update) throws UpdateException {
        long sequence = update.getSequence();
        if (sequence < next || waiting.containsKey(sequence)) {
            throw new UpdateException("update " + sequence + " already taken, next is " + next);
        }
        waiting.put(sequence, update);
    }

    /** The next update in order, or null while it has not come; fails when too many wait for it. */
    synchronized Update poll() throws UpdateException {
        Update update = waiting.remove(next);
        if (update != null) {
            next++;
        } else if (waiting.size() > MAX_WAITING) {
            throw new UpdateException("update " + next + " missing");
        }
        return update;
    }

    /** Gives up the missing updates: the next one is the first that waits. */
    synchronized void reset() {
        if (!waiting.isEmpty()) {
            next = waiting.firstKey();
        }
    }
}
