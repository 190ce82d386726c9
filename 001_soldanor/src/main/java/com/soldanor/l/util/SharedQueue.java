package com.soldanor.l.util;

import java.util.concurrent.atomic.AtomicReference;

/**
 * FIFO queue whose add returns the node (a Deferred) as a token: the value can then be taken out
 * either in order, by poll, or through its token, by Deferred.getValue, but only once. The nodes
 * form a ring around a sentinel, linked under the queue's lock.
 */
public class SharedQueue<T> {

    private final Deferred sentinel = new Deferred(this);

    public SharedQueue() {
        Deferred.getNextRef(sentinel).set(sentinel);
        Deferred.getPrevRef(sentinel).set(sentinel);
    }

    public synchronized Deferred add(T value) {
        Deferred node = new Deferred(this);
        Deferred.setResult(node, value);
        Deferred last = (Deferred) Deferred.getPrevRef(sentinel).get();
        Deferred.getPrevRef(node).set(last);
        Deferred.getNextRef(node).set(sentinel);
        Deferred.getNextRef(last).set(node);
        Deferred.getPrevRef(sentinel).set(node);
        return node;
    }

    @SuppressWarnings("unchecked")
    public synchronized T peek() {
        Deferred first = (Deferred) Deferred.getNextRef(sentinel).get();
        return first == sentinel ? null : (T) Deferred.getResult(first);
    }

    @SuppressWarnings("unchecked")
    public synchronized T poll() {
        Deferred first = (Deferred) Deferred.getNextRef(sentinel).get();
        return first == sentinel ? null : (T) take(first);
    }

    public synchronized boolean isEmpty() {
        return Deferred.getNextRef(sentinel).get() == sentinel;
    }

    /** Unlinks the node and hands out its value; the caller holds the lock. */
    private static Object take(Deferred node) {
        AtomicReference<Deferred> prevRef = Deferred.getPrevRef(node);
        AtomicReference<Deferred> nextRef = Deferred.getNextRef(node);
        Deferred.getNextRef(prevRef.get()).set(nextRef.get());
        Deferred.getPrevRef(nextRef.get()).set(prevRef.get());
        prevRef.set(null);
        nextRef.set(null);
        Object value = Deferred.getResult(node);
        Deferred.setResult(node, null);
        Deferred.setDone(node, true);
        return value;
    }

    /** The token's value, taken out of the queue; null once it has been taken. */
    static Object resolve(SharedQueue owner, Deferred node) {
        synchronized (owner) {
            return Deferred.isDone(node) ? null : take(node);
        }
    }
}
