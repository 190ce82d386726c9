package com.soldanor.util;

/**
 * Holds an operation opened by {@link Diagnostics#acquire} until release() ends it.
 */
public final class ItemEventListener {
    private final TraceHandle handle;

    ItemEventListener(TraceHandle handle) {
        this.handle = handle;
    }

    public void release() {
        handle.close();
    }
}
