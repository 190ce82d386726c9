/*
 * Per-item session tied to one ItemStats and its owning SessionSubscriptions. It stores one value,
 * passes update and removal times to the item, and registers subscription requests while holding
 * the owner's monitor. Any resume of the owner happens only after that monitor is released.
 * connect() blocks until close() or flush() sets the done flag. Two separate flags are kept:
 * closed, set by reset and read by isReady, and done, set by close and read by isBusy. checked and
 * rethrow let exceptions pass through methods unchanged.
 */
package com.soldanor.buffer;

import com.soldanor.dispatch.ItemSession;
import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.table.internal.AbstractRecoveryHandler;
import com.soldanor.table.internal.AbstractRequestHandler;
import com.soldanor.table.internal.AbstractSubscriptionHandler;
import com.soldanor.table.internal.ItemFilter;
import com.soldanor.g.cache.ItemState;
import com.soldanor.g.cache.ItemStats;

public class ClientSubscription implements ItemSession {
    private ItemStats item;
    private final SessionSubscriptions owner;
    private boolean closed = false;
    private boolean done = false;
    private Object value = null;
    /**
     * True when assertions are off for this class; the assert-style checks below run only when it
     * is false.
     */
    static final boolean assertionsDisabled = !ClientSubscription.class.desiredAssertionStatus();

    public ClientSubscription(ItemStats item, SessionSubscriptions owner) {
        this.item = item;
        this.owner = owner;
    }

    @Override
    public ItemState getConnection() {
        return this.item.getState();
    }

    public Object getValue() {
        return this.value;
    }

    @Override
    public void updateItem(long time, Object newValue) {
        // With assertions on, the value may be set only once, and never to null.
        if (!assertionsDisabled && (this.value != null || newValue == null)) {
            throw new AssertionError();
        }
        this.value = newValue;
        this.item.markUpdated(time);
    }

    @Override
    public void removeItem(long time) {
        this.item.markRemoved(time);
    }

    @Override
    public void subscribe(SubscriptionRequest request) throws ItemFilter, AbstractSubscriptionHandler {
        try {
            boolean shouldResume = false;
            boolean started = false;
            // Registration and the before/after streaming comparison share one owner lock, so
            // status cannot change between them; started is true only when this registration moved
            // the owner into streaming.
            synchronized (this.owner) {
                boolean wasStreaming = this.owner.status.isStreaming();
                try {
                    this.owner.subscriptions.register(this.item, request, true);
                    if (!this.owner.status.isPaused()) {
                        shouldResume = true;
                    }
                    started = this.owner.status.isStreaming() && !wasStreaming;
                } catch (ItemFilter e) {
                    throw checked(e);
                }
            }
            // resume is called after the owner's monitor is released, so it never runs while this
            // method holds that lock.
            try {
                if (shouldResume) {
                    this.owner.resume(started);
                }
            } catch (ItemFilter e) {
                throw checked(e);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public synchronized void reset() {
        this.closed = true;
    }

    @Override
    public synchronized boolean isReady() {
        return this.closed;
    }

    @Override
    public void flush() {
        // The item is discarded before close, so a thread woken in connect sees the item already
        // discarded.
        this.item.discard();
        close();
    }

    @Override
    public synchronized void close() {
        this.done = true;
        // Wakes every thread blocked in connect so it can recheck done and return.
        notifyAll();
    }

    @Override
    public synchronized boolean isBusy() {
        return this.done;
    }

    @Override
    public synchronized void connect() throws AbstractRequestHandler, AbstractRecoveryHandler {
        try {
            // tokenCheck returns 120 while SlotRegistry's token is 0 and 0 otherwise; it decides
            // below whether an interrupted wait is retried.
            int requestError = SlotRegistry.tokenCheck();
            do {
                try {
                    while (true) {
                        if (this.done) {
                            return;
                        }
                        try {
                            // An interrupt leaves the inner loop. The outer loop then waits again
                            // when requestError is nonzero and returns when it is 0.
                            wait();
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                } catch (AbstractRequestHandler e) {
                    throw checked(e);
                }
            } while (requestError != 0);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public String describe() {
        return this.owner.getName();
    }

    private static Exception checked(Exception exc) {
        return exc;
    }

    /**
     * The unchecked cast to type parameter T lets any Throwable escape methods that do not declare
     * it. It never returns normally; the RuntimeException return type only allows callers to write
     * throw rethrow(th).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
