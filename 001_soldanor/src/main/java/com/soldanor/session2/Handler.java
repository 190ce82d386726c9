package com.soldanor.session2;

import com.soldanor.buffer.Throttle;
import com.soldanor.g.cache.ItemStats;

/**
 * Sends what a session's queue hands it: the connections waiting and the items due; and tells a
 * session's stream what its peer sent: the peer's time, whether it rebinds, the pacing it asks for.
 */
public interface Handler {
    void handle(ConnectionHandle handle, boolean flag);

    /** Whether the item can be sent now. */
    boolean accepts(ItemStats item);

    /** Sends the item's next update; false when nothing was sent. */
    boolean dispatch(ItemStats item);

    /** Tells that the queue stopped on an item that could not be sent. */
    void onBlocked();

    long getTimestamp();

    boolean isRebind();

    Throttle getControl();
}
