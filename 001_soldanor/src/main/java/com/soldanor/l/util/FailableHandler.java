package com.soldanor.l.util;

/**
 * Handler of a FailableEvent: receives the typed failure, the runtime exception and the error.
 */
public abstract class FailableHandler {
    public abstract void onError(Exception exception, RuntimeException runtimeException, Error error);
}
