/*
 * Wraps another Invoker so that calls made on a WorkerThread are timed: the thread's stats are
 * started before delegating, then stopped in a finally block with the method name, trace string
 * and logger, and the returned elapsed time is added to that thread's busy time. Calls from any
 * other thread go straight to the delegate, untimed.
 */
package com.soldanor.timer;

import com.soldanor.init.Logger;
import com.soldanor.util.Invoker;
import java.lang.reflect.Method;

/**
 * Measures invocation durations on worker threads.
 */
final class TimedInterceptor extends Invoker {
    TimedInterceptor(Invoker delegate, boolean isTarget, String trace, Logger Logger) {
        this.delegate = delegate;
        this.traced = isTarget;
        this.methodName = trace;
        this.config = Logger;
    }

    @Override
    public Object getTarget() {
        return delegate.getTarget();
    }

    @Override
    public Object invoke(Method m, Object[] args) throws Throwable {
        Thread thr = Thread.currentThread();
        final int[] snapshot = BaseContext.getFlags();
        if (thr instanceof WorkerThread) {
            WorkerThread ctx = (WorkerThread) thr;
            WorkerThread.stats(ctx).start();
            try {
                return delegate.invoke(m, args);
            } finally {
                long elapsedTime;
                boolean withArgument;
                try {
                    // When traced, the first argument goes to stop; a null args array throws here
                    // and is rethrown through unwrap.
                    withArgument = traced && args.length > 0;
                } catch (Throwable t) {
                    throw unwrap(t);
                }
                if (withArgument) {
                    elapsedTime = WorkerThread.stats(ctx).stop(m.getName(),
                            args[0],
                            methodName, config);
                    if (snapshot != null) {
                        elapsedTime = WorkerThread.stats(ctx).stop(m.getName(),
                                null,
                                methodName, config);
                    }
                } else {
                    elapsedTime = WorkerThread.stats(ctx).stop(m.getName(),
                            null,
                            methodName, config);
                }
                // Busy time accumulates across all timed calls on the same worker thread.
                WorkerThread.setBusyTime(ctx, WorkerThread.getBusyTime(ctx) + elapsedTime);
            }
        } else {
            return delegate.invoke(m, args);
        }
    }

    private static Throwable unwrap(Throwable t) {
        return t;
    }

    final String methodName;
    final boolean traced;
    final Invoker delegate;
    final Logger config;
}
