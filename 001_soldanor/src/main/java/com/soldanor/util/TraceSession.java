package com.soldanor.util;

/**
 * The diagnostics that the asynchronous operations of a session report to, with the operation
 * still pending for it, if any.
 */
public class TraceSession {
    private final Diagnostics diagnostics;
    private volatile TraceHandle pending;

    public TraceSession(Diagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    public Diagnostics getDiagnostics() {
        return diagnostics;
    }

    public void setPending(TraceHandle handle) {
        pending = handle;
    }

    public TraceHandle getPending() {
        return pending;
    }

    public void clearPending() {
        pending = null;
    }
}
