package com.soldanor.async2;

import com.soldanor.async.StageInvoker;
import com.soldanor.util.Diagnostics;
import com.soldanor.util.TraceHandle;
import com.soldanor.util.TraceSession;

public abstract class TraceScopeBase extends StageInvoker {

    final TraceSession session;
    final String key;
    private volatile TraceHandle handle;

    /** Creates an invoker that does not trace its invocations. */
    protected TraceScopeBase() {
        session = null;
        key = null;
    }

    /**
     * Creates an invoker that notifies to the diagnostics the beginning and
     * end of its invocations.
     * 
     * @param session
     *            the current session
     * @param key
     *            the name of the trace
     */
    protected TraceScopeBase(TraceSession session, String key) {
        this.session = session;
        this.key = key;
    }

    /**
     * Notifies to the diagnostics the beginning of an asynchronous operation.
     */
    protected void open() {
        if (session != null) {
            handle = Diagnostics.openTrace(session.getDiagnostics(), key);
        }
    }

    /**
     * Updates the trace after the submission of an asynchronous operation,
     * closing it if the submission failed.
     * 
     * @param success
     *            {@code true} if the operation was successfully submitted
     */
    protected void closeTrace(boolean success) {
        if (handle != null) {
            handle.detach();
            if (!success) {
                handle.close();
            }
        }
    }

    /**
     * Closes the trace, if any.
     */
    protected void release() {
        if (handle != null) {
            handle.close();
        }
    }

}
