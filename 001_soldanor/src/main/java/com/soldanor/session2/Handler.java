package com.soldanor.session2;

import com.soldanor.buffer.Throttle;
import com.soldanor.g.cache.ItemStats;

/**
 * Sends what a session's queue hands it: the connections waiting and the items due. As a message of a
 * session's BufferQueue (ControlSession.createHandler), it is a buffer: filled for a range, sized, attached to
 * the message it follows, kept for reuse (retain) or dropped (dispose). It also tells a session's stream
 * what its peer sent: the peer's time, whether it rebinds, the pacing it asks for.
 */
public interface Handler {
    void handle(ConnectionHandle handle, boolean flag);

    /** Whether the item can be sent now. */
    boolean accepts(ItemStats item);

    /** Sends the item's next update; false when nothing was sent. */
    boolean dispatch(ItemStats item);

    /** Tells that the queue stopped on an item that could not be sent. */
    void onBlocked();

    /** Makes the buffer, kept for reuse, a new message for the range. */
    void reset(long start, long end);

    /** The bytes the message takes in its queue. */
    long getSize();

    /** The bytes of the message sent. */
    long getLength();

    /** The message is complete: nothing more is written to it. */
    void complete();

    /** The message follows the one given. */
    void attach(Handler previous);

    /** The buffer is kept for reuse instead of dropped. */
    void retain();

    void dispose();

    /** The bytes the buffer can hold. */
    int getCapacity();

    long getTimestamp();

    boolean isRebind();

    Throttle getControl();
}
