package com.soldanor.f.buffer;

import com.soldanor.registry.Context;
import com.soldanor.registry.Flags;
import com.soldanor.registry.Singleton;

/**
 * Singleton exposing the context inherited from {@link Singleton}.
 */
public class SessionHolder extends Singleton {
    /**
     * Reference to the inherited context.
     */
    public final Context state;

    public SessionHolder() throws Flags {
        state = entryContext;
    }
}
