package com.soldanor.util;

/**
 * An asynchronous operation open in a Diagnostics, from its start until close(). detach() tells
 * that the operation has been handed on by the thread that opened it.
 */
public final class TraceHandle {
    final Diagnostics owner;
    final String name;
    private boolean detached;
    private boolean closed;

    TraceHandle(Diagnostics owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    public synchronized void detach() {
        if (!detached) {
            detached = true;
            owner.detached(this);
        }
    }

    /** Ends the operation; later calls do nothing. */
    public synchronized void close() {
        if (!closed) {
            closed = true;
            detach();
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
