package com.soldanor.timer;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;

/** A gate that can hold back some tasks until the number of active ones is lower than a limit.
 */
public final class ThrottleGate {

    final WorkerGroup owner;
    private final long limit;
    private final AtomicLong count;
    private final ArrayList<Semaphore> waiters;
    private volatile boolean pending;
    private final int[] flags;

    ThrottleGate(WorkerGroup owner, long limit, int[] flags) {
        this.owner = owner;
        this.flags = flags;
        this.pending = false;
        this.limit = limit;
        this.count = new AtomicLong(0);
        this.waiters = new ArrayList<Semaphore>();
    }

    private WorkerGroup getOwner() {
        return owner;
    }

    /** Queues the semaphore while the count is above the limit; returns whether it was queued. */
    private boolean enqueueWaiter(Semaphore semaphore) {
        // Fast path without the lock: a count within the limit means the caller need not wait.
        if (count.get() <= limit) return false;
        synchronized (waiters) {
            // Setting pending before the re-check lets a concurrent releaseWaiters that finds the
            // count within the limit also see pending and take the lock.
            if (waiters.isEmpty()) {
                this.pending = true;
            }
            if (count.get() <= limit) return false; // We could have released the needed waiters
            waiters.add(semaphore);
            return true;
        }
    }

    static WorkerGroup getGroup(ThrottleGate gate) {
        return gate.getOwner();
    }

    static boolean register(ThrottleGate gate, Semaphore semaphore) {
        return gate.enqueueWaiter(semaphore);
    }

    protected void increment() {
        count.incrementAndGet();
    }

    /** Decrements the count and, once it is within the limit, releases the queued waiters. */
    protected void releaseWaiters() {
        int[] flags = this.flags;
        long newCount = count.decrementAndGet();
        // Only a decrement that leaves the count at or below the limit wakes waiters.
        if (newCount > limit) return;
        // Read without the lock, so decrements skip the monitor while nobody is queued.
        if (pending) {
            synchronized (waiters) {
                for (Semaphore waiter : waiters) {
                    waiter.release();
                    if (flags != null) {
                        break;
                    }
                }
                waiters.clear();
                pending = false;
            }
        }
    }
}
