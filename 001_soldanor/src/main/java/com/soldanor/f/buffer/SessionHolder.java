package com.soldanor.f.buffer;

import com.soldanor.registry.Context;
import com.soldanor.registry.SingletonException;
import com.soldanor.registry.Singleton;

/**
 * Singleton exposing the context inherited from {@link Singleton}.
 */
public class SessionHolder extends Singleton {
    /**
     * Reference to the inherited context.
     */
    public final Context state;

    public SessionHolder() throws SingletonException {
        state = entryContext;
    }
}
