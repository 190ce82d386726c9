package com.soldanor.buffer;

import com.soldanor.core.SessionDescriptor;
import com.soldanor.protocol.RequestKind;

/** A state of the requests, numbered in the order the states are made and kept in the slot registry. */
public class Slot {
    private static int count;

    private final SlotRegistry registry;

    public Slot(RequestKind kind) {
        this(kind.name(), kind);
    }

    /** A state of no request kind, such as the cause a session was closed for. */
    public Slot(String name) {
        this(name, null);
    }

    private Slot(String name, RequestKind kind) {
        int index;
        synchronized (Slot.class) {
            index = count++;
        }
        registry = new SlotRegistry(new SessionDescriptor(name, index, kind), this, null);
        SlotRegistry.setSlot(index, this);
    }

    /** The registry entry of this state, as told to who meets it. */
    public SlotRegistry getCode() {
        return registry;
    }

    /** A new registry entry in this state. */
    public SlotRegistry create() {
        return new SlotRegistry(registry.request, this, null);
    }

    static SlotRegistry registryOf(Slot slot) {
        return slot.registry;
    }

    @Override
    public String toString() {
        return registry.toString();
    }
}
