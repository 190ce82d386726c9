package com.soldanor.buffer;

/** What a BufferQueue's session tells it when old messages are dropped: whether it is closing, and how much it keeps. */
public interface QueuePolicy {
    boolean isClosing();

    /** The most bytes of messages kept. */
    long getMaxSize();
}
