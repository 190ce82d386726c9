/*
 * Postpones a stage invocation until an absolute deadline in milliseconds. invoke wraps the call
 * in a DeferredCall and schedules it on an AsyncTimer. When the timer fires, DeferredCall hands
 * the same arguments to dispatchDeferred, which runs this stage. The trace opened at scheduling
 * stays open during the wait.
 */
package com.soldanor.async2;

import com.soldanor.async.MethodInvoker;
import com.soldanor.async.Pipeline;
import com.soldanor.async.Stage;
import com.soldanor.async.StageOutcome;
import com.soldanor.async.StageState;
import com.soldanor.util.TraceSession;
import com.soldanor.util.timer.AsyncTimer;

public class DelayedDispatch extends TraceScopeBase {

    private final AsyncTimer timer;
    private final long deadline;

    public DelayedDispatch(AsyncTimer timer, long deadline) {
        this.timer = timer;
        this.deadline = deadline;
    }

    public DelayedDispatch(AsyncTimer timer, long deadline, TraceSession session,
            String traceName) {
        super(session, traceName);
        this.timer = timer;
        this.deadline = deadline;
    }

    @Override
    protected StageOutcome invoke(Stage<?> request, MethodInvoker onSucess,
            MethodInvoker onFailure, Object[] args, Pipeline pipeline) {
        long now = System.currentTimeMillis();
        // A deadline already reached returns null and schedules nothing. For example, deadline
        // 1000 with now 1200 gives null, while deadline 1500 gives a delay of 1500 - 1200 = 300.
        if (deadline <= now) {
            return null;
        }
        open();
        boolean posted = false;
        try {
            timer.schedule(new DeferredCall(this, request, onSucess, onFailure, args,
                    pipeline), deadline - now);
            posted = true;
        } finally {
            // If schedule threw, posted is still false and the handle is closed at once; on
            // success it is only detached.
            closeTrace(posted);
        }
        return defaultOutcome();
    }

    @Override
    protected boolean isAsync() {
        return true;
    }

    static void dispatchDeferred(DelayedDispatch stage, Stage request,
            MethodInvoker onSuccess, MethodInvoker onFailure, Object[] args,
            StageState pipeline) {
        stage.run(request, onSuccess, onFailure, args, pipeline);
    }

}
