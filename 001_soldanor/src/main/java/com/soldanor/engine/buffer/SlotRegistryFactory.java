package com.soldanor.engine.buffer;

import com.soldanor.buffer.SlotRegistry;
import com.soldanor.core.Schemas;
import com.soldanor.core.SessionDescriptor;

/** Makes the registry entries of the sessions opened with one kind. */
public final class SlotRegistryFactory {
    /** Sessions opened with no schema. */
    public static final SlotRegistryFactory DEFAULT = new SlotRegistryFactory(Schemas.create(Schemas.DEFAULT, ""));

    private final SessionDescriptor descriptor;

    private SlotRegistryFactory(SessionDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public SlotRegistry newRegistry() {
        return new SlotRegistry(descriptor);
    }
}
