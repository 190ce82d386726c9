package com.soldanor.filter;

import com.soldanor.l.util.NumberSequence;
import com.soldanor.dispatch.ItemUpdate;
import com.soldanor.dispatch.MarkerUpdate;
import com.soldanor.dispatch.SignalUpdate;
import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.session.OutgoingUpdate;
import com.soldanor.session.UpdateType;
import com.soldanor.session.api.ControlSession;
import com.soldanor.g.cache.ItemState;
import com.soldanor.table.internal.AbstractSubscriptionHandler;
import com.soldanor.table.internal.ItemFilter;

/**
 * Sender that queues item updates and dispatches them one at a time,
 * tracking the field values and the updates skipped in between.
 */
public class ConflatingSender extends ExpirableItem {

    private static final String MESSAGE_PREFIX;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0) do {
            int key;
            switch (index % 7) {
            case 0:
                key = 79;
                break;

            case 1:
                key = 117;
                break;

            case 2:
                key = 73;
                break;

            case 3:
                key = 35;
                break;

            case 4:
                key = 28;
                break;

            case 5:
                key = 89;
                break;

            default:
                key = 3;
                break;
            }
            chars[index] = (char) (chars[index] ^ (74 ^ key));
            index++;
        } while (index < chars.length);
        MESSAGE_PREFIX = new String(chars).intern();
    }

    // number of the last dispatched update; before the first dispatch, the number preceding the first accepted update;
    // -1 until an update is accepted
    private long lastUpdateNumber;

    // set to the last update number on the first dispatch, then incremented on each dispatch; -1 before that
    private long firstNumber;

    // tracks the field values of the update being dispatched
    private final FieldStateTracker fieldState;

    // updates waiting to be dispatched
    private final UpdateQueue queue;

    // updates numbered below this are discarded unless synchronizing (remains 0 when not yet set)
    private long threshold = 0L;
    static final boolean assertionsDisabled = !ConflatingSender.class.desiredAssertionStatus();

    public ConflatingSender(ItemState itemstate, int fieldCount, NumberSequence feedSequence) {
        super(itemstate, fieldCount, feedSequence);
        queue = new UpdateQueue(itemstate.getBufferSize(), false);
        lastUpdateNumber = -1L;
        firstNumber = -1L;
        fieldState = FieldStateTracker.create(getFieldNames(), itemstate.isEmptySkip(), itemstate.isRelative());
    }

    @Override
    protected long delay() {
        return getItemState().getDelay();
    }

    @Override
    public synchronized void setThreshold(long itemSyncTime) {
        threshold = itemSyncTime;
    }

    @Override
    public void setSyncPoint(long itemSyncTime) {
    }

    @Override
    public void handleUpdate(ItemUpdate table, boolean synchronizing, SubscriptionRequest request, ControlSession session)
            throws ItemFilter, AbstractSubscriptionHandler {
        long updateSeqNum;

        boolean init = FieldStateTracker.isInitialized();
        updateSeqNum = table.getSequenceNumber();
        synchronized (this) {
            if (threshold == 0L)
                return; // threshold not set yet
            if (updateSeqNum < threshold && !synchronizing)
                return; // update precedes the threshold
        }
        if ((synchronizing || table.isSnapshot()) && !getItemState().hasSnapshot()) {
            logger.warn(MESSAGE_PREFIX + table.getItemName());
            return;
        }
        if (lastUpdateNumber == -1L) {
            lastUpdateNumber = table.getSequenceNumber() - 1L;
            if (!init && updateSeqNum <= lastUpdateNumber)
                return;
        } else if (updateSeqNum <= lastUpdateNumber) {
            return; // not newer than the last dispatched update
        }

        table = applyFilter(table, request);
        if (table != null) {
            queue.add(table);
        }
    }

    @Override
    public boolean isReady() {
        return !queue.isEmpty();
    }

    @Override
    public void prepare(OutgoingUpdate batch) {
        boolean init = FieldStateTracker.needsInit();
        if (!assertionsDisabled && queue.isEmpty()) {
            throw new AssertionError();
        }
        ItemUpdate table = queue.peek();
        if (!assertionsDisabled && table instanceof SignalUpdate) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && table instanceof MarkerUpdate) {
            throw new AssertionError();
        }
        if (firstNumber == -1L && getItemState().hasSnapshot())
            batch.setType(UpdateType.SNAPSHOT);

        // update tracker from the queue and send the values from the tracker
        fieldState.updateValues(table);
        fieldState.collectValues(batch.values);

        int skippedCount = (int) ((table.getSequenceNumber() - 1L) - lastUpdateNumber);
        if (skippedCount > 0)
            batch.setSkippedCount(skippedCount);

        if (!fieldState.isTracking() || batch.getType() != UpdateType.REALTIME)
            return;

        // a realtime update with no changed field is marked as empty
        for (int idx = 0; idx < batch.values.size(); idx++) {
            if (batch.values.get(idx) != OutgoingUpdate.UNCHANGED) {
                return;
            }
            if (init)
                break;
        }

        batch.setType(UpdateType.EMPTY);
    }

    @Override
    public void onDispatched(boolean steady) {
        if (!assertionsDisabled && queue.isEmpty())
            throw new AssertionError();

        ItemUpdate table;
        table = queue.poll();

        if (firstNumber == -1L)
            firstNumber = lastUpdateNumber;
        lastUpdateNumber = table.getSequenceNumber();

        firstNumber++; // count all dispatched updates
        fieldState.clearValues();
    }

    @Override
    public void release() {
    }

    // updates skipped between the dispatched ones
    @Override
    public long getSkippedCount() {
        return firstNumber == -1L ? 0L : lastUpdateNumber - firstNumber;
    }
}
