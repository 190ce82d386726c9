package com.soldanor.lib.util;

import com.soldanor.buffer.Dispatcher;

/**
 * A handler bound to the Dispatcher it works for: told the outcome it waits on, as its three typed
 * failures, an unexpected runtime exception or error (all of them null when the outcome is done).
 */
public abstract class ErrorHandlerBase<E1 extends Exception, E2 extends Exception, E3 extends Exception> {
    private final Dispatcher dispatcher;

    protected ErrorHandlerBase(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public abstract void onFailure(E1 first, E2 second, E3 third, RuntimeException exception, Error error);

    public final Dispatcher getDispatcher() {
        return dispatcher;
    }
}
