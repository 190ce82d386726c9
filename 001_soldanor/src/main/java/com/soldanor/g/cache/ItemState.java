package com.soldanor.g.cache;

import com.soldanor.dispatch.PrefixedName;
import com.soldanor.filter.ConflatingSender;
import com.soldanor.filter.DelegatingSender;
import com.soldanor.filter.ThresholdSender;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.util.ServingFailure;

/**
 * One item of a subscription: its key, the buffer size and the least interval between updates allowed to
 * it, and whether the metadata adapter flagged it.
 */
public class ItemState {
    private final ItemKey item;
    private final boolean flagged;
    private final Subscription subscription;
    private int limit;
    private int minInterval;

    public ItemState(String itemName, PrefixedName dataAdapter, boolean flagged, Subscription subscription) {
        this.item = new ItemKey(itemName, dataAdapter);
        this.flagged = flagged;
        this.subscription = subscription;
    }

    public ItemState(ItemState other, Subscription subscription) {
        this.item = other.item;
        this.flagged = other.flagged;
        this.subscription = subscription;
        this.limit = other.limit;
        this.minInterval = other.minInterval;
    }

    /** The same item under another (shared) instance of its name. */
    public ItemState(ItemState other, String itemName) {
        this.item = new ItemKey(itemName, other.item.type);
        this.flagged = other.flagged;
        this.subscription = other.subscription;
        this.limit = other.limit;
        this.minInterval = other.minInterval;
    }

    public void updateFrom(ItemState other) throws ServingFailure {
        if (!item.equals(other.item) || flagged != other.flagged) {
            throw new ServingFailure(item.toString());
        }
        limit = other.limit;
        minInterval = other.minInterval;
    }

    public ItemKey getItem() {
        return item;
    }

    public ItemKey getKey() {
        return item;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /** Most updates kept waiting for the client (one in merge mode); 0 for no limit. */
    public int getBufferSize() {
        return subscription.getMode() == Mode.MERGE ? 1 : limit;
    }

    public void setMinInterval(int minInterval) {
        this.minInterval = minInterval;
    }

    public long getMinDeltaTime() {
        return minInterval;
    }

    public long getDelay() {
        return minInterval;
    }

    /** The number of the item's subscription. */
    public int getId() {
        return subscription.getSubscriptionId();
    }

    /** In command mode, the least time between two updates of the same key. */
    public long getPendingPeriod() {
        return minInterval;
    }

    /** A snapshot is sent for the item in all modes but raw, unless the subscription asked for none. */
    public boolean hasSnapshot() {
        return subscription.getMode() != Mode.RAW && subscription.isSnapshot();
    }

    /** In merge mode a field with no new value is sent as unchanged. */
    public boolean isEmptySkip() {
        return subscription.getMode() == Mode.MERGE;
    }

    /** Each update is sent on its own, not against the values sent before, in raw mode or unfiltered. */
    public boolean isRelative() {
        return subscription.getMode() == Mode.RAW || subscription.isUnfiltered();
    }

    /**
     * Builds the sender of this item for the client: merge mode conflates into one update, distinct and command
     * modes queue up to the buffer size, raw and unfiltered subscriptions lose nothing.
     */
    public ItemStats createStats(int index) {
        ItemStats sender;
        if (subscription.getMode() == Mode.RAW || subscription.isUnfiltered()) {
            sender = new ThresholdSender(this, index, subscription.getListener().getKeyedData());
        } else {
            sender = new ConflatingSender(this, index, subscription.getListener().getKeyedData());
        }
        return new DelegatingSender(sender);
    }

    @Override
    public String toString() {
        return item.toString();
    }
}
