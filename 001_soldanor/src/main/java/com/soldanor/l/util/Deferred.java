/*
 * Carries a result slot, a volatile done flag and two atomic reference slots for one entry of a
 * SharedQueue. getValue hands the lookup to SharedQueue.resolve together with the owning queue.
 * The static accessors give package code direct access to these private fields.
 */
package com.soldanor.l.util;

import java.util.concurrent.atomic.AtomicReference;

public class Deferred {

    final SharedQueue owner;
    private Object result;
    private final AtomicReference<Deferred> nextRef;
    private final AtomicReference<Deferred> prevRef;
    private volatile boolean done;

    public Deferred(SharedQueue owner) {
        this.owner = owner;
        this.result = null;
        this.nextRef = new AtomicReference<>(null);
        this.prevRef = new AtomicReference<>(null);
        this.done = false;
    }

    public SharedQueue getOwner() {
        return owner;
    }

    public Object getValue() {
        return SharedQueue.resolve(owner, this);
    }

    static AtomicReference getPrevRef(Deferred dfrd) {
        return dfrd.prevRef;
    }

    static AtomicReference getNextRef(Deferred dfrd) {
        return dfrd.nextRef;
    }

    /**
     * Returns the value just stored, as setDone does too.
     */
    static Object setResult(Deferred dfrd, Object obj) {
        return dfrd.result = obj;
    }

    static boolean isDone(Deferred dfrd) {
        return dfrd.done;
    }

    static Object getResult(Deferred dfrd) {
        return dfrd.result;
    }

    static boolean setDone(Deferred dfrd, boolean d) {
        return dfrd.done = d;
    }

}
