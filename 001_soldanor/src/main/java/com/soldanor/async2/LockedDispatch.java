/*
 * Moves a stage invocation onto a WorkerGroup. invoke submits a LockedInvoke carrying the call,
 * and when the group runs it, the call re-enters this stage through dispatchLocked. The trace
 * opened before submission is detached on success, and LockedInvoke.run closes it before the call
 * proceeds.
 */
package com.soldanor.async2;

import com.soldanor.async.MethodInvoker;
import com.soldanor.async.Pipeline;
import com.soldanor.async.Stage;
import com.soldanor.async.StageOutcome;
import com.soldanor.async.StageState;
import com.soldanor.util.TraceSession;
import com.soldanor.timer.WorkerGroup;

public class LockedDispatch extends TraceScopeBase {

    private final WorkerGroup executor;
    private final boolean sync;

    public LockedDispatch(WorkerGroup handler, boolean always) {
        this.executor = handler;
        this.sync = always;
    }

    public LockedDispatch(WorkerGroup handler, boolean always, TraceSession session,
            String traceName) {
        super(session, traceName);
        this.executor = handler;
        this.sync = always;
    }

    @Override
    protected StageOutcome invoke(Stage<?> request, MethodInvoker onSuccess,
            MethodInvoker onFailure, Object[] args, Pipeline pipeline) {
        // Returns null without submitting in two cases: when there is no group, or when sync is
        // false and WorkerGroup.currentWorker() is already this group. With sync true, the call is
        // submitted even from inside the group.
        if (executor == null || (!sync && WorkerGroup.currentWorker() == executor)) {
            return null;
        }
        open();
        boolean posted = false;
        try {
            executor.submit(new LockedInvoke(this, false, request, onSuccess,
                    onFailure, args, pipeline));
            posted = true;
        } finally {
            // If submit threw, posted is false and the trace is closed here rather than left
            // detached.
            closeTrace(posted);
        }
        return defaultOutcome();
    }

    @Override
    protected boolean isAsync() {
        return true;
    }

    static void dispatchLocked(LockedDispatch stage, Stage request,
            MethodInvoker onSuccess, MethodInvoker onFailure, Object[] args,
            StageState pipeline) {
        stage.run(request, onSuccess, onFailure, args, pipeline);
    }

}
