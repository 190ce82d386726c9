package com.soldanor.session.filter;

import com.soldanor.dispatch.ItemUpdate;
import com.soldanor.dispatch.Update;
import com.soldanor.g.cache.ItemState;
import com.soldanor.init.Logger;
import com.soldanor.l.util.NumberSequence;
import com.soldanor.session.ItemSink;
import com.soldanor.session.OutgoingUpdate;
import com.soldanor.session.api.ControlSession;
import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.table.internal.AbstractSubscriptionHandler;
import com.soldanor.table.internal.ItemFilter;

/**
 * An item sender with an expiration deadline as the session side names its steps: the updates it takes,
 * the sink it fills for the client, the commit of what was sent. The item flow drives it as any sender.
 */
public abstract class ExpirableItem extends com.soldanor.filter.ExpirableItem {
    protected static final Logger log = logger;

    protected ExpirableItem(ItemState state, int index, NumberSequence prefix) {
        super(state, index, prefix);
    }

    /** Updates numbered below this are not taken. */
    public abstract void setStartSequence(long sequence);

    /** Updates of the item were lost. */
    public abstract void onOverflow(long num);

    /** Takes an update; one marked refused is not for this item (a snapshot it did not ask for). */
    public abstract void onUpdate(Update data, boolean refused, SubscriptionRequest req, ControlSession session)
            throws ItemFilter, AbstractSubscriptionHandler;

    public abstract void prepare(ItemSink sink);

    /** The update prepared last was sent (or not). */
    public abstract void commit(boolean sent);

    public abstract long getDroppedCount();

    public abstract long getClearedCount();

    /** The item and its subscription. */
    protected ItemState getTable() {
        return getItemState();
    }

    protected long currentTime() {
        return System.currentTimeMillis();
    }

    protected Update convert(Update update, SubscriptionRequest request) {
        return (Update) applyFilter(update, request);
    }

    @Override
    public final void handleUpdate(ItemUpdate update, boolean synchronizing, SubscriptionRequest request,
            ControlSession session) throws ItemFilter, AbstractSubscriptionHandler {
        boolean refused = (synchronizing || update.isSnapshot()) && !getItemState().hasSnapshot();
        onUpdate(Update.of(update, getSubscription().getMode()), refused, request, session);
    }

    /** Sending starts at the sync point, the snapshot included. */
    @Override
    public final void setSyncPoint(long startNumber) {
        setStartSequence(startNumber);
    }

    /** The start sequence set at the sync point bounds what is taken already. */
    @Override
    public final void setThreshold(long startNumber) {
    }

    @Override
    public final void prepare(OutgoingUpdate batch) {
        prepare((ItemSink) batch);
    }

    @Override
    public final void onDispatched(boolean sent) {
        commit(sent);
    }

    @Override
    public long getSkippedCount() {
        return getDroppedCount() + getClearedCount();
    }
}
