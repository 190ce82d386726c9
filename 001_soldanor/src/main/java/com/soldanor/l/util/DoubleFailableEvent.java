/*
 * Extends BaseEvent with two independently typed failure slots. failFirst or failSecond records
 * one failure under the listener-list lock and then notifies listeners. subscribe either fires a
 * handler at once on a completed event or queues a DoubleFailableEventTask for it. Each record
 * call resets the event first, so a later failure replaces an earlier one of either type. Every
 * assertion check here follows BaseEvent's assertion setting.
 */
package com.soldanor.l.util;

/**
 * Event with two typed failure slots. hasError is true if either slot is set or BaseEvent reports an
 * error.
 */
public class DoubleFailableEvent<E1 extends Exception, E2 extends Exception> extends BaseEvent {

    static final boolean ASSERTIONS_DISABLED = !BaseEvent.class.desiredAssertionStatus();

    private E1 error1 = null;
    private E2 error2 = null;

    public DoubleFailableEvent(String tag) {
        super(tag);
    }

    @Override
    void reset() {
        super.reset();
        error1 = null;
        error2 = null;
    }

    @Override
    boolean hasError() {
        return error1 != null || error2 != null || super.hasError();
    }

    public void failFirst(E1 error) {
        // The listener list doubles as the monitor, so recording a failure cannot interleave with
        // subscribe adding a task.
        synchronized (getListeners(this)) {
            if (!ASSERTIONS_DISABLED && !checkInvariant(this)) {
                throw new AssertionError();
            }
            try {
                if (!ASSERTIONS_DISABLED && isClosed(this)) {
                    throw new AssertionError();
                }
                // Example: failFirst(a) then failSecond(b) leaves error1 null and error2 set to b,
                // since reset clears both slots before the new one is stored.
                reset();
                error1 = error;
            } finally {
                if (!ASSERTIONS_DISABLED && !checkInvariant(this)) {
                    throw new AssertionError();
                }
            }
        }
        // Runs after the synchronized block ends, so this thread no longer holds the list's
        // monitor when listeners are notified.
        notifyListeners(this);
    }

    public void failSecond(E2 error) {
        synchronized (getListeners(this)) {
            if (!ASSERTIONS_DISABLED && !checkInvariant(this)) {
                throw new AssertionError();
            }
            try {
                if (!ASSERTIONS_DISABLED && isClosed(this)) {
                    throw new AssertionError();
                }
                reset();
                error2 = error;
            } finally {
                if (!ASSERTIONS_DISABLED && !checkInvariant(this)) {
                    throw new AssertionError();
                }
            }
        }
        notifyListeners(this);
    }

    /**
     * Does nothing once closed or cancelled. The handler gets both slots, with at most one set by
     * failFirst or failSecond, plus BaseEvent's runtime exception and error. The firing flag is
     * reset in finally.
     */
    private void fire(DoubleFailableHandler h) {
        if (isClosed(this)) {
            return;
        }
        if (isCancelled(this)) {
            return;
        }
        try {
            // Guards against a handler re-entering fire on this event while an earlier call is
            // still in progress.
            if (!ASSERTIONS_DISABLED && isFiring(this)) {
                throw new AssertionError();
            }
            setFiring(this, true);
            h.onError(error1, error2, getRuntimeException(this), getError(this));
        } finally {
            setFiring(this, false);
        }
    }

    public void subscribe(DoubleFailableHandler h) {
        int mode = ByteSequence.getMode();
        synchronized (getListeners(this)) {
            if (!ASSERTIONS_DISABLED && !checkInvariant(this)) {
                throw new AssertionError();
            }
            try {
                // Asserts that the listener list is empty once the event is completed, then runs
                // the new handler directly while the lock is held.
                if (isCompleted(this)) {
                    if (!ASSERTIONS_DISABLED && !getListeners(this).isEmpty()) {
                        throw new AssertionError();
                    }
                    fire(h);
                    if (mode != 0) {
                        return;
                    }
                }
                getListeners(this).add(new DoubleFailableEventTask(this, h));
            } finally {
                if (!ASSERTIONS_DISABLED && !checkInvariant(this)) {
                    throw new AssertionError();
                }
            }
        }
    }

    /**
     * Gives same-package code, which cannot call the private fire, a way to run a handler against
     * this event.
     */
    static void fireFrom(DoubleFailableEvent dfe, DoubleFailableHandler h) {
        dfe.fire(h);
    }

}
