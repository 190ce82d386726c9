package com.soldanor.session;

/**
 * Keeps the notifications of a group of connections, one slot each, until they are handed on
 * together.
 */
public interface NotificationBuffer {

    /** Hands on the notifications kept. */
    void flush();

    /** The listener that keeps the notifications of the given slot. */
    SessionListener getListener(int slotIndex);

    /** True when every slot holds a notification. */
    boolean isComplete();
}
