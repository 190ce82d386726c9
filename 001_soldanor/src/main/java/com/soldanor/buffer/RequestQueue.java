/*
 * Schedules outgoing work in three queues: a PriorityQueue of ItemStats ordered by
 * ScheduleComparator, and two linked lists of handle/flag pairs for immediate and deferred work.
 * Each item gets a rising sequence number as it enters the timed queue, and the comparator can use
 * it to separate items that otherwise compare equal. dispatchDue takes due items from the head,
 * hands them to a Handler and puts repeating ones back. The drain methods remove list entries from
 * the front. The class has no synchronization.
 */
package com.soldanor.buffer;

import com.soldanor.session2.ConnectionHandle;
import com.soldanor.session2.Handler;
import com.soldanor.g.cache.ItemStats;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.PriorityQueue;

public class RequestQueue {
    private static final Comparator<ItemStats> ORDER = new ScheduleComparator();
    /**
     * 11 is PriorityQueue's default initial capacity; ORDER alone decides which item is at the
     * head.
     */
    private final PriorityQueue<ItemStats> timed = new PriorityQueue<>(11, ORDER);
    private final LinkedList<ValueFlag> immediate = new LinkedList<>();
    private final LinkedList<ValueFlag> deferred = new LinkedList<>();
    /**
     * Rises on each schedule call and on each sent repeating dispatch.
     */
    private int sequence = 0;
    static final boolean assertionsDisabled = !RequestQueue.class.desiredAssertionStatus();

    public boolean isIdle() {
        return this.timed.isEmpty() && this.immediate.isEmpty() && this.deferred.isEmpty();
    }

    public boolean hasImmediate() {
        return !this.immediate.isEmpty();
    }

    public boolean hasDeferred() {
        return !this.deferred.isEmpty();
    }

    /**
     * Null handles are ignored; the First variants put an entry ahead of everything already
     * queued.
     */
    public void addImmediateFirst(ConnectionHandle handle, boolean flag) {
        if (handle != null) {
            this.immediate.addFirst(new ValueFlag(handle, flag));
        }
    }

    public void addImmediateLast(ConnectionHandle handle, boolean flag) {
        if (handle != null) {
            this.immediate.addLast(new ValueFlag(handle, flag));
        }
    }

    /**
     * Only the head is checked, so a due-immediate item further back is not reported.
     */
    public boolean hasDueTimed() {
        return !this.timed.isEmpty() && this.timed.peek().isImmediate();
    }

    public void addDeferredFirst(ConnectionHandle handle, boolean flag) {
        if (handle != null) {
            // With assertions on, deferred handles must not be active when queued.
            if (!assertionsDisabled && handle.isActive()) {
                throw new AssertionError();
            }
            this.deferred.addFirst(new ValueFlag(handle, flag));
        }
    }

    public void addDeferredLast(ConnectionHandle handle, boolean flag) {
        if (handle != null) {
            if (!assertionsDisabled && handle.isActive()) {
                throw new AssertionError();
            }
            this.deferred.addLast(new ValueFlag(handle, flag));
        }
    }

    /**
     * The sequence is stamped before insertion because changing it while the item sits in the heap
     * would break ordering; counter 5 gives the item 5 and leaves the counter at 6.
     */
    public void schedule(ItemStats item) {
        int i = this.sequence;
        this.sequence = i + 1;
        item.setSequence(i);
        this.timed.add(item);
    }

    /**
     * remove(Object) scans the heap linearly and matches with equals.
     */
    public void unschedule(ItemStats item) {
        this.timed.remove(item);
    }

    /**
     * Each entry is removed before its handler runs, so one whose handler throws is not retried; a
     * nonzero token stops after one entry.
     */
    public void drainImmediate(Handler handler) {
        int requestError = SlotRegistry.getToken();
        while (!this.immediate.isEmpty()) {
            ValueFlag entry = this.immediate.removeFirst();
            handler.handle(entry.value, entry.flag);
            if (requestError != 0) {
                return;
            }
        }
    }

    public void drainDeferred(Handler handler) {
        int requestError = SlotRegistry.tokenCheck();
        // Same front-first draining; here a tokenCheck result of 0 stops after one entry.
        while (!this.deferred.isEmpty()) {
            ValueFlag entry = this.deferred.removeFirst();
            handler.handle(entry.value, entry.flag);
            if (requestError == 0) {
                return;
            }
        }
    }

    public void clearDeferred() {
        this.deferred.clear();
    }

    /**
     * Assertions require immediate items to have due time 0 and all others a positive one. The
     * loop stops at the first head not yet due, or at a non-immediate head when immediateOnly is
     * set. A refused item stays queued, and onBlocked is called.
     */
    public void dispatchDue(Handler handler, long now, boolean immediateOnly) {
        int requestError = SlotRegistry.getToken();
        while (!this.timed.isEmpty()) {
            ItemStats item = this.timed.peek();
            if (item.isImmediate()) {
                if (!assertionsDisabled && item.getDueTime() != 0) {
                    throw new AssertionError();
                }
            } else if (!assertionsDisabled && item.getDueTime() <= 0) {
                throw new AssertionError();
            }
            if (!immediateOnly || item.isImmediate()) {
                if (item.getDueTime() > now) {
                    return;
                }
                if (handler.accepts(item)) {
                    boolean sent = handler.dispatch(item);
                    if (sent) {
                        // Example: with now at 100 and a head due at 90 that is accepted and sent,
                        // reschedule(100) runs, and the item is polled.
                        item.reschedule(now);
                    }
                    this.timed.poll();
                    // A repeating item goes back into the queue. If it was sent, it first gets a
                    // new, higher sequence number.
                    if (item.isRepeating()) {
                        if (sent) {
                            int i = this.sequence;
                            this.sequence = i + 1;
                            item.setSequence(i);
                        }
                        this.timed.add(item);
                    }
                    // With getToken() at 0 the loop moves to the next head. Otherwise control
                    // falls to onBlocked and the method returns after one item.
                    if (requestError == 0) {
                        if (requestError != 0) {
                            return;
                        }
                        continue;
                    }
                }
                handler.onBlocked();
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Null means nothing is scheduled; otherwise the head item's due time is returned.
     */
    public Long nextDueTime() {
        if (this.timed.isEmpty()) {
            return null;
        }
        return this.timed.peek().getDueTime();
    }
}
