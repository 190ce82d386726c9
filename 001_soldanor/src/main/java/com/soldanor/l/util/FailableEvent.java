/*
 * Records at most one typed failure on top of BaseEvent's state. It delivers that failure,
 * together with BaseEvent's runtime exception and error, to FailableHandler callbacks. fail stores
 * the failure under the listener-list lock and notifies listeners once the lock is released.
 * subscribe runs the handler at once when the event is already completed, and otherwise queues a
 * FailableEventTask.
 */
package com.soldanor.l.util;

/**
 * Event that also carries one typed failure, which hasError counts along with BaseEvent's own state.
 */
public class FailableEvent<E1 extends Exception> extends BaseEvent {

    static final boolean ASSERTIONS_DISABLED = !BaseEvent.class.desiredAssertionStatus();

    private E1 error = null;

    public FailableEvent(String tag) {
        super(tag);
    }

    @Override
    void reset() {
        super.reset();
        this.error = null;
    }

    @Override
    boolean hasError() {
        return error != null || super.hasError();
    }

    public void fail(E1 error) {
        synchronized (getListeners(this)) {
            if (!ASSERTIONS_DISABLED && !checkInvariant(this)) {
                throw new AssertionError();
            }
            try {
                if (!ASSERTIONS_DISABLED && isClosed(this)) {
                    throw new AssertionError();
                }
                // Clears BaseEvent's state and any earlier failure first, so a second fail call
                // replaces the first rather than adding to it.
                reset();
                this.error = error;
            } finally {
                if (!ASSERTIONS_DISABLED && !checkInvariant(this)) {
                    throw new AssertionError();
                }
            }
        }
        notifyListeners(this);
    }

    /**
     * Skips closed or cancelled events. The firing flag is cleared in finally, so a throwing
     * handler cannot leave it set and trip the assertion on the next fire.
     */
    private void fire(FailableHandler h) {
        if (isClosed(this)) {
            return;
        }
        if (isCancelled(this)) {
            return;
        }
        try {
            if (!ASSERTIONS_DISABLED && isFiring(this)) {
                throw new AssertionError();
            }
            setFiring(this, true);
            h.onError(error, getRuntimeException(this), getError(this));
        } finally {
            setFiring(this, false);
        }
    }

    public void subscribe(FailableHandler h) {
        int mode = ByteSequence.getMode();
        synchronized (getListeners(this)) {
            if (!ASSERTIONS_DISABLED && !checkInvariant(this)) {
                throw new AssertionError();
            }
            try {
                if (isCompleted(this)) {
                    if (!ASSERTIONS_DISABLED && !getListeners(this).isEmpty()) {
                        throw new AssertionError();
                    }
                    fire(h);
                    if (mode != 0) {
                        return;
                    }
                }
                getListeners(this).add(new FailableEventTask(this, h));
            } finally {
                if (!ASSERTIONS_DISABLED && !checkInvariant(this)) {
                    throw new AssertionError();
                }
            }
        }
    }

    /**
     * Package-level entry point to the private fire.
     */
    static void fireFrom(FailableEvent fe, FailableHandler h) {
        fe.fire(h);
    }

}
