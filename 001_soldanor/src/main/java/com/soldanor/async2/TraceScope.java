package com.soldanor.async2;

import com.soldanor.util.Diagnostics;
import com.soldanor.util.TraceHandle;
import com.soldanor.util.TraceSession;

public class TraceScope {

    private final TraceSession session;
    private final String name;
    private volatile TraceHandle trace;

    /**
     * Creates a scope that does not trace the task.
     */
    TraceScope() {
        session = null;
        name = null;
    }

    /**
     * Creates a scope that notifies to the diagnostics the beginning and end
     * of an asynchronous task.
     * 
     * @param session
     *            the current session
     * @param traceName
     *            the name of the trace
     */
    TraceScope(TraceSession session, String traceName) {
        this.session = session;
        this.name = traceName;
    }

    private void open() {
        if (session != null) {
            trace = Diagnostics.openTrace(session.getDiagnostics(), name);
        }
    }

    private void closeTrace(boolean withSuccess) {
        if (trace != null) {
            trace.detach();
            if (!withSuccess) {
                trace.close();
            }
        }
    }

    private void release() {
        if (trace != null) {
            trace.close();
        }
    }

    final void runTraced(Runnable task) {
        open();
        boolean success = false;
        try {
            task.run();
            success = true;
        } finally {
            closeTrace(success);
        }
    }

    static void releaseFrom(TraceScope scope) {
        scope.release();
    }

}
