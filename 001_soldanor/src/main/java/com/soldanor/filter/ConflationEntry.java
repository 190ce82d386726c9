package com.soldanor.filter;

import com.soldanor.dispatch.ItemUpdate;

/**
 * The updates of one key waiting in a {@link ConflationQueue}: a conflating entry keeps only the latest one.
 * Its sequence is the time before which the key may not be sent again (0: at once); an update of the
 * snapshot is pending, sent before all that is queued.
 */
class ConflationEntry {
    private ItemUpdate update;
    private boolean pending;
    private long sequence;

    static ConflationEntry create(boolean conflating) {
        return conflating ? new ConflationEntry() : new ListEntry();
    }

    boolean isEmpty() {
        return update == null;
    }

    /** Takes the first update of an empty entry. */
    void add(ItemUpdate u) {
        update = u;
        pending = u.isSnapshot();
    }

    /** Takes a further update; returns 1 when it replaced the one held, 0 when it was added. */
    int merge(ItemUpdate u) {
        update = u;
        return 1;
    }

    /** The update to be sent next. */
    ItemUpdate getUpdate() {
        return update;
    }

    /** Drops the update to be sent next (it was sent, or is evicted). */
    void clear() {
        update = null;
        pending = false;
    }

    /** The entry goes back in line after the next of its updates was sent: it is no longer in the snapshot. */
    void requeue() {
        pending = false;
    }

    boolean isPending() {
        return pending;
    }

    boolean canEvict() {
        return true;
    }

    long getSequence() {
        return sequence;
    }

    void setSequence(long sequence) {
        this.sequence = sequence;
    }

    /** Whether the entry holds an update that counts for the earliest sending time. */
    boolean hasSequence() {
        return !isEmpty();
    }

    boolean isReady(long minSequence) {
        return sequence <= minSequence;
    }

    /** An empty entry whose time has passed keeps nothing back any more. */
    boolean isExpired(long now) {
        return isEmpty() && sequence <= now;
    }
}
