/*
 * Holds an item's updates for one session and sends every accepted update in turn, with all its
 * values. handleUpdate drops an update numbered below the threshold (unless it is synchronizing)
 * or one that applyFilter rejects, and queues the rest. prepare reads the head of the queue and
 * fills the batch through fieldState. onDispatched then removes that head, so each prepare must be
 * followed by onDispatched.
 */
package com.soldanor.filter;

import com.soldanor.dispatch.ItemUpdate;
import com.soldanor.g.cache.ItemState;
import com.soldanor.l.util.NumberSequence;
import com.soldanor.session.OutgoingUpdate;
import com.soldanor.session.UpdateType;
import com.soldanor.session.api.ControlSession;
import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.table.internal.AbstractSubscriptionHandler;
import com.soldanor.table.internal.ItemFilter;

/**
 * Sender that loses no update: each accepted update is queued and sent in turn with all its values.
 */
public class BufferedSender extends ExpirableItem {

    private final UpdateQueue queue;

    private final FieldStateTracker fieldState;

    // updates numbered below this are discarded
    private long threshold;

    public BufferedSender(ItemState state, int index, NumberSequence prefix, int initialCapacity) {
        super(state, index, prefix);
        // With lossless set to true, add never drops an update, so initialCapacity sets no limit.
        queue = new UpdateQueue(initialCapacity, true);
        fieldState = FieldStateTracker.create(getFieldNames(), state.isEmptySkip(), state.isRelative());
    }

    @Override
    protected long delay() {
        return getItemState().getDelay();
    }

    @Override
    public synchronized void setThreshold(long startNumber) {
        threshold = startNumber;
    }

    @Override
    public void setSyncPoint(long startNumber) {
        setThreshold(startNumber);
    }

    @Override
    public void handleUpdate(ItemUpdate update, boolean synchronizing, SubscriptionRequest request, ControlSession session)
            throws ItemFilter, AbstractSubscriptionHandler {
        synchronized (this) {
            // With threshold 10, update 9 is kept only while synchronizing; this lock is the one
            // setThreshold holds.
            if (update.getSequenceNumber() < threshold && !synchronizing)
                return;
        }
        // applyFilter gives null once the sender is inactive or discarded.
        update = applyFilter(update, request);
        if (update != null)
            queue.add(update);
    }

    @Override
    public boolean isReady() {
        return !queue.isEmpty();
    }

    @Override
    public void prepare(OutgoingUpdate batch) {
        // Only peeks, so prepare expects isReady to be true; the update stays queued until
        // onDispatched.
        ItemUpdate update = queue.peek();
        if (update.isSnapshot())
            batch.setType(UpdateType.SNAPSHOT);
        fieldState.updateValues(update);
        fieldState.collectValues(batch.values);
    }

    @Override
    public void onDispatched(boolean steady) {
        // Removes the update prepare just read and clears the values collected for it.
        queue.poll();
        fieldState.clearValues();
    }

    @Override
    public void release() {
        queue.clear();
    }

    @Override
    public long getSkippedCount() {
        // No update is ever skipped, since the queue keeps them all.
        return 0L;
    }
}
