package com.soldanor.async.exec;

import com.soldanor.async.MethodInvoker;
import com.soldanor.async.Pipeline;
import com.soldanor.async.Stage;
import com.soldanor.async.StageOutcome;
import com.soldanor.async2.TraceScopeBase;
import com.soldanor.util.TraceSession;

import java.util.concurrent.Executor;

/**
 * An invoker that runs the invocations on a thread pool.
 */
public class ExecutorSpec extends TraceScopeBase {

    private final Executor pool;
    private final boolean async;

    /**
     * @param pool
     *            the pool that runs the invocations
     * @param async
     *            false to run them in the calling thread instead
     * @param session
     *            the session whose diagnostics trace the invocations
     * @param traceName
     *            the name of the trace
     */
    public ExecutorSpec(Executor pool, boolean async, TraceSession session, String traceName) {
        super(session, traceName);
        this.pool = pool;
        this.async = async;
    }

    @Override
    protected StageOutcome invoke(Stage<?> stage, MethodInvoker onSuccess,
            MethodInvoker onFailure, Object[] args, Pipeline pipeline) {
        if (pool == null || !async) {
            return null;
        }
        open();
        boolean posted = false;
        try {
            pool.execute(() -> {
                release();
                run(stage, onSuccess, onFailure, args, pipeline);
            });
            posted = true;
        } finally {
            closeTrace(posted);
        }
        return defaultOutcome();
    }

    @Override
    protected boolean isAsync() {
        return async;
    }

}
