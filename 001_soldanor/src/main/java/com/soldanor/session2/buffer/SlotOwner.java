package com.soldanor.session2.buffer;

import com.soldanor.buffer.Slot;

/** Who closes or releases a session when no client request does: the server itself, or a timeout. */
public class SlotOwner extends SlotFilter {
    public static final Slot INTERNAL = new Slot("INTERNAL");
    public static final Slot TIMEOUT = new Slot("TIMEOUT");
}
