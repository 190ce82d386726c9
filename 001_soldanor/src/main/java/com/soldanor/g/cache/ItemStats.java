package com.soldanor.g.cache;

import com.soldanor.dispatch.ItemUpdate;
import com.soldanor.init.Logger;
import com.soldanor.l.util.NumberSequence;
import com.soldanor.session.OutgoingUpdate;
import com.soldanor.session.api.ControlSession;
import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.table.internal.AbstractSubscriptionHandler;
import com.soldanor.table.internal.ItemFilter;

/**
 * The sender of one item of a subscription to one session: it takes the item's updates, keeps what is to
 * be sent as its rules say, and prepares the next update when the session can send it. It is scheduled by
 * its due time and keeps the counts of what it sent and skipped.
 */
public abstract class ItemStats {
    protected static final Logger logger = Logger.getLogger("soldanor.subscriptions");

    private final ItemState state;
    private final int index;
    private final NumberSequence prefix;
    private final NumberSequence key;
    private boolean active;
    private boolean invalidated;
    private int sequence;
    private long count;
    private long firstTime;
    private long lastTime;
    private long minFrequency;
    private long unfiltered;
    private final Format format = Format.PLAIN;

    protected ItemStats(ItemState state, int index, NumberSequence prefix) {
        this.state = state;
        this.index = index;
        this.prefix = prefix;
        this.key = new NumberSequence(index);
    }

    /** Takes an update of the item; a synchronizing update is part of the snapshot sent on start. */
    public abstract void handleUpdate(ItemUpdate update, boolean synchronizing, SubscriptionRequest request,
            ControlSession session) throws ItemFilter, AbstractSubscriptionHandler;

    /** Updates numbered below this are not sent. */
    public abstract void setThreshold(long startNumber);

    /** Sending starts from this update number. */
    public abstract void setSyncPoint(long startNumber);

    /** Puts the next update to be sent into the batch. */
    public abstract void prepare(OutgoingUpdate batch);

    /** Tells that the update prepared last was sent. */
    public abstract void onDispatched(boolean steady);

    public abstract long getSkippedCount();

    public abstract void release();

    /** Passes on an update unless the sender no longer takes updates. */
    protected ItemUpdate applyFilter(ItemUpdate update, SubscriptionRequest request) {
        return active && !invalidated ? update : null;
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    public boolean isDispatchable() {
        return active && isReady();
    }

    /** True when an update waits to be sent. */
    public boolean isReady() {
        return false;
    }

    public final ItemState getItemState() {
        return state;
    }

    public final ItemState getState() {
        return state;
    }

    public final ItemState getEntry() {
        return state;
    }

    public final Subscription getSubscription() {
        return state.getSubscription();
    }

    public String[] getFieldNames() {
        return state.getSubscription().getFieldNames();
    }

    public Object[] getValues() {
        return getFieldNames();
    }

    /** Position of the item in its subscription. */
    public final int getIndex() {
        return index;
    }

    public final NumberSequence getNumberSequence() {
        return prefix;
    }

    public final NumberSequence getPrefix() {
        return prefix;
    }

    public final NumberSequence getKey() {
        return key;
    }

    /** The number the client gave its subscription, written before the item's key; null if it gave none. */
    public final NumberSequence getSecondaryKey() {
        return state.getSubscription().getItemGroup();
    }

    public final Format getFormat() {
        return format;
    }

    /**
     * The form of an item's updates in a packet: split when the field states are written in a message
     * of their own, with only its length in the update; a field not raw is written as an escaped string.
     */
    public static final class Format {
        /** Values written escaped in the update itself. */
        public static final Format PLAIN = new Format(false, new boolean[0]);

        private final boolean split;
        private final boolean[] raw;

        private Format(boolean split, boolean[] raw) {
            this.split = split;
            this.raw = raw;
        }

        public boolean isSplit() {
            return split;
        }

        public boolean isRaw(int field) {
            return raw[field];
        }
    }

    public boolean matches(ItemStats other) {
        return index == other.getIndex() && getSubscription().matches(other.getSubscription());
    }

    public boolean isInvalidated() {
        return invalidated;
    }

    /** Drops the sender: it takes no more updates. */
    public void discard() {
        invalidated = true;
        deactivate();
    }

    public void markUpdated(long time) {
        if (firstTime == 0) {
            firstTime = time;
        }
        lastTime = time;
        count++;
    }

    public void markRemoved(long time) {
        lastTime = time;
        discard();
    }

    public long getFirstTime() {
        return firstTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public long getTimestamp() {
        return lastTime;
    }

    public long getCount() {
        return count;
    }

    public void setMinFrequency(long minFrequency) {
        this.minFrequency = minFrequency;
    }

    public void setUnfiltered(long unfiltered) {
        this.unfiltered = unfiltered;
    }

    // scheduling: items with an interval wait for their deadline, the others go as soon as they are ready

    public void requestInterval() {
    }

    public boolean isIntervalRequested() {
        return false;
    }

    public void startInterval(long time) {
    }

    public void clearIntervalRequest() {
    }

    public void extendDeadline(long time) {
    }

    public long getDeadline() {
        return 0;
    }

    public long getScore() {
        return count;
    }

    public final int getSequence() {
        return sequence;
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public long getDueTime() {
        return getDeadline();
    }

    public boolean isImmediate() {
        return state.getDelay() == 0;
    }

    /** After a send, the next one waits the item's interval. */
    public void reschedule(long now) {
        if (!isImmediate()) {
            startInterval(now);
        }
    }

    public boolean isRepeating() {
        return isDispatchable();
    }
}
