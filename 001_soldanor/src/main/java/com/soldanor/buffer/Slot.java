package com.soldanor.buffer;

import com.soldanor.core.SessionDescriptor;
import com.soldanor.protocol.RequestKind;

/** A state of the requests, numbered in the order the states are made and kept in the slot registry. */
public class Slot {
    private static int count;

    private final SlotRegistry registry;

    public Slot(RequestKind kind) {
        int index;
        synchronized (Slot.class) {
            index = count++;
        }
        registry = new SlotRegistry(new SessionDescriptor(kind.name(), index, kind), this, null);
        SlotRegistry.setSlot(index, this);
    }

    static SlotRegistry registryOf(Slot slot) {
        return slot.registry;
    }

    @Override
    public String toString() {
        return registry.toString();
    }
}
