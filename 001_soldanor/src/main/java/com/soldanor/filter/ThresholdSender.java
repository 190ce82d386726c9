/*
 * Buffered sender that drops every update until a threshold is set, and after that drops updates
 * numbered below it unless the caller is synchronizing. Accepted updates go on to the buffered
 * logic with synchronizing cleared. setSyncPoint sets the parent's own threshold, so two cutoffs
 * apply in turn.
 */
package com.soldanor.filter;

import com.soldanor.l.util.NumberSequence;
import com.soldanor.dispatch.ItemUpdate;
import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.session.api.ControlSession;
import com.soldanor.g.cache.ItemState;
import com.soldanor.table.internal.AbstractSubscriptionHandler;
import com.soldanor.table.internal.ItemFilter;

/**
 * Sender that discards item updates numbered below a threshold.
 */
public class ThresholdSender extends BufferedSender {

    /**
     * A value of -1 means not set, so every update is dropped until setThreshold is called.
     */
    private long threshold = -1L;

    public ThresholdSender(ItemState state, int maxFrequency, NumberSequence seq) {
        super(state, maxFrequency, seq, 2);
    }

    @Override
    public synchronized void setThreshold(long startNumber) {
        threshold = startNumber;
    }

    @Override
    public void setSyncPoint(long startNumber) {
        // Calls the parent's setThreshold, not this class's, so the sync point becomes the
        // buffered sender's cutoff.
        super.setThreshold(startNumber);
    }

    @Override
    public void handleUpdate(ItemUpdate table, boolean synchronizing, SubscriptionRequest request, ControlSession session)
            throws ItemFilter, AbstractSubscriptionHandler {

        final long updateSeqNum = table.getSequenceNumber();

        synchronized (this) {
            if (threshold == -1L) {
                // threshold not set yet
                return;
            }
            if (updateSeqNum < threshold && !synchronizing) {
                return;
            }
        }

        super.handleUpdate(table, false, request, session);
    }

}
