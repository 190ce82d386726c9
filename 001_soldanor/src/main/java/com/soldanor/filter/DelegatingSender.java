/*
 * Wraps another sender and filters the updates it receives before handing them on, while every
 * dispatch, interval, deadline, counting and identity call goes straight to the wrapped sender.
 * Updates are dropped until setSyncPoint has been called. After that, updates numbered below the
 * threshold are dropped unless the caller is synchronizing. setSyncPoint also gives the same
 * number to the wrapped sender as its threshold, so the wrapped sender does its own filtering from
 * then on. Both fields are guarded by this object's monitor, and accepted updates always reach the
 * wrapped sender with synchronizing set to false.
 */
package com.soldanor.filter;

import com.soldanor.dispatch.ItemUpdate;
import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.session.OutgoingUpdate;
import com.soldanor.session.api.ControlSession;
import com.soldanor.g.cache.ItemStats;
import com.soldanor.table.internal.AbstractSubscriptionHandler;
import com.soldanor.table.internal.ItemFilter;

/**
 * Sender that delegates dispatching to the given sender. It discards updates
 * that are below the threshold set via <code>setThreshold</code>, and all
 * updates until a sync point is set.
 */
public class DelegatingSender extends ItemStats {

    /**
     * The wrapped sender does the dispatching and owns all per-item state; this class adds only
     * the entry filter in front of it.
     */
    private final ItemStats delegate;

    // item updates received before this are ignored
    private long threshold;

    // sync point passed on to the delegate, or -1 while not set (updates are ignored)
    private long lastNumber;
    static final boolean assertionsDisabled = !DelegatingSender.class.desiredAssertionStatus();

    /**
     * Reuses the wrapped sender's item state, index and number sequence, so both report the same
     * item; the sync point starts at -1, so every update is dropped until setSyncPoint is called.
     */
    public DelegatingSender(ItemStats delegate) {
        super(delegate.getItemState(), delegate.getIndex(), delegate.getNumberSequence());
        this.delegate = delegate;
        this.lastNumber = -1L;
    }

    @Override
    public synchronized void setThreshold(long itemSyncTime) {
        threshold = itemSyncTime;
    }

    @Override
    public synchronized void setSyncPoint(long itemSyncTime) {
        lastNumber = itemSyncTime;
        // The wrapped sender gets the same number as its own threshold, so it applies its cutoff
        // after this wrapper's checks.
        delegate.setThreshold(itemSyncTime);
    }

    @Override
    public void handleUpdate(ItemUpdate state, boolean synchronizing, SubscriptionRequest request, ControlSession session)
            throws ItemFilter, AbstractSubscriptionHandler {
        long seqnum = state.getSequenceNumber();

        synchronized (this) {
            // Both checks run under the lock, so they see a consistent pair of values even if
            // setSyncPoint or setThreshold runs concurrently; with threshold 100, update 99 is
            // dropped unless synchronizing, while update 100 passes.
            if (lastNumber == -1L)
                return;
            if (seqnum < threshold && !synchronizing)
                return;
        }

        // while synchronizing, only snapshot updates below the threshold are expected
        if (!assertionsDisabled && synchronizing && (!state.isSnapshot() || seqnum >= threshold))
            throw new AssertionError();
        // Passed on with synchronizing false, so the wrapped sender treats the update as a normal
        // one and checks it against the threshold that setSyncPoint gave it.
        delegate.handleUpdate(state, false, request, session);
    }

    @Override
    public void activate() {
        delegate.activate();
    }

    @Override
    public void deactivate() {
        delegate.deactivate();
    }

    @Override
    public boolean isDispatchable() {
        return delegate.isDispatchable();
    }

    @Override
    public void prepare(OutgoingUpdate batch) {
        delegate.prepare(batch);
    }

    @Override
    public void onDispatched(boolean steady) {
        delegate.onDispatched(steady);
    }

    // the wrapped sender keeps the interval its frequency limit sets
    @Override
    public void requestInterval() {
        delegate.requestInterval();
    }

    @Override
    public boolean isIntervalRequested() {
        return delegate.isIntervalRequested();
    }

    @Override
    public void startInterval(long time) {
        delegate.startInterval(time);
    }

    @Override
    public void clearIntervalRequest() {
        delegate.clearIntervalRequest();
    }

    @Override
    public void extendDeadline(long time) {
        delegate.extendDeadline(time);
    }

    @Override
    public long getDeadline() {
        return delegate.getDeadline();
    }

    @Override
    public void setMinFrequency(long minFrequency) {
        delegate.setMinFrequency(minFrequency);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hash code both come from the wrapped sender, so this wrapper and its
        // delegate produce the same hash code.
        return delegate.equals(obj);
    }

    @Override
    public long getTimestamp() {
        return delegate.getTimestamp();
    }

    @Override
    public void setUnfiltered(long unfiltered) {
        delegate.setUnfiltered(unfiltered);
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

    @Override
    public void release() {
        delegate.release();
    }

    @Override
    public long getCount() {
        return delegate.getCount();
    }

    @Override
    public long getSkippedCount() {
        return delegate.getSkippedCount();
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
