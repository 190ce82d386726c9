/*
 * Delivers BaseEvent's stored runtime exception and error to ErrorHandler callbacks and adds no
 * failure state of its own. subscribe takes the listener-list lock. It then either fires the
 * handler at once when the event is already completed, or queues a SimpleEventTask for later
 * notification.
 */
package com.soldanor.l.util;

/**
 * Event whose handlers receive the runtime exception and error stored in BaseEvent.
 */
public class SimpleEvent extends BaseEvent {

    static final boolean ASSERTIONS_DISABLED = !BaseEvent.class.desiredAssertionStatus();

    public SimpleEvent(String tag) {
        super(tag);
    }

    /**
     * Returns without calling the handler once the event is closed or cancelled. The finally block
     * clears the firing flag even if the handler throws.
     */
    private void fire(ErrorHandler h) {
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
            h.onError(getRuntimeException(this), getError(this));
        } finally {
            setFiring(this, false);
        }
    }

    public void subscribe(ErrorHandler h) {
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
                getListeners(this).add(new SimpleEventTask(this, h));
            } finally {
                if (!ASSERTIONS_DISABLED && !checkInvariant(this)) {
                    throw new AssertionError();
                }
            }
        }
    }

    /**
     * Package-level route to the private fire, for code outside this class.
     */
    static void fireFrom(SimpleEvent se, ErrorHandler h) {
        se.fire(h);
    }

}
