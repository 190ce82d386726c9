package com.soldanor.l.util;

import com.soldanor.init.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the events: a tagged outcome that completes when it fails or is completed without failure,
 * with the listeners waiting for it. Listeners subscribed before completion are run once by the failing call, after the listeners
 * lock is released; later ones run at once. A closed event takes no further failures; a cancelled
 * one runs no listener.
 */
public class BaseEvent {

    private static final Logger logger = Logger.getLogger("com.soldanor.l.util");

    private final String tag;
    private final List<Runnable> listeners = new ArrayList<Runnable>();
    private RuntimeException runtimeException;
    private Error error;
    private boolean closed;
    private boolean cancelled;
    private boolean firing;
    private boolean done;

    public BaseEvent(String tag) {
        this.tag = tag;
    }

    /** Clears the failure; subclasses clear their own slots as well. */
    void reset() {
        runtimeException = null;
        error = null;
        done = false;
    }

    boolean hasError() {
        return runtimeException != null || error != null;
    }

    public void fail(RuntimeException exception) {
        synchronized (listeners) {
            assert !closed;
            reset();
            runtimeException = exception;
        }
        notifyListeners(this);
    }

    public void fail(Error failure) {
        synchronized (listeners) {
            assert !closed;
            reset();
            error = failure;
        }
        notifyListeners(this);
    }

    /** Completes the outcome without failure: its listeners are told that every failure slot is empty. */
    public void complete() {
        synchronized (listeners) {
            assert !closed;
            reset();
            done = true;
        }
        notifyListeners(this);
    }

    /** No further failure may be set. */
    public void close() {
        synchronized (listeners) {
            closed = true;
        }
    }

    /** No listener runs from now on. */
    public void cancel() {
        synchronized (listeners) {
            cancelled = true;
            listeners.clear();
        }
    }

    public String getTag() {
        return tag;
    }

    static List<Runnable> getListeners(BaseEvent target) {
        return target.listeners;
    }

    static boolean checkInvariant(BaseEvent target) {
        return Thread.holdsLock(target.listeners);
    }

    static boolean isCompleted(BaseEvent target) {
        return target.done || target.hasError();
    }

    static boolean isClosed(BaseEvent target) {
        return target.closed;
    }

    static boolean isCancelled(BaseEvent target) {
        return target.cancelled;
    }

    static boolean isFiring(BaseEvent target) {
        return target.firing;
    }

    static void setFiring(BaseEvent target, boolean firing) {
        target.firing = firing;
    }

    static RuntimeException getRuntimeException(BaseEvent target) {
        return target.runtimeException;
    }

    static Error getError(BaseEvent target) {
        return target.error;
    }

    /** Runs, outside the lock, the listeners subscribed so far, each once. */
    static void notifyListeners(BaseEvent target) {
        List<Runnable> pending;
        synchronized (target.listeners) {
            pending = new ArrayList<Runnable>(target.listeners);
            target.listeners.clear();
        }
        for (Runnable task : pending) {
            runTask(target, task);
        }
    }

    /** Runs a listener; one that throws is logged and does not keep the others from running. */
    static void runTask(BaseEvent owner, Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            logger.error("Listener of " + owner.tag + " failed", e);
        }
    }
}
