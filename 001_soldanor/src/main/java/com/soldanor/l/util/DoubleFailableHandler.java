package com.soldanor.l.util;

/**
 * Handler of a DoubleFailableEvent: receives both typed failure slots, the runtime exception and
 * the error.
 */
public abstract class DoubleFailableHandler {
    public abstract void onError(Exception first, Exception second, RuntimeException runtimeException, Error error);
}
