/*
 * A runnable stage with two checked error types, traced by a TraceScope. execute runs this task
 * inside the scope, which keeps the trace open but detached on normal return and closes it on a
 * throw. start and both failure methods close it before delegating to TwoErrorStage.
 */
package com.soldanor.async2;

import com.soldanor.async.TwoErrorStage;
import com.soldanor.util.TraceSession;

public abstract class ScopedTask2<E1 extends Exception, E2 extends Exception>
        extends TwoErrorStage<E1, E2> implements Runnable {

    private final TraceScope scope;

    public ScopedTask2() {
        scope = new TraceScope();
    }

    public ScopedTask2(TraceSession session, String traceName) {
        scope = new TraceScope(session, traceName);
    }

    @Override
    protected final void execute() {
        scope.runTraced(this);
    }

    @Override
    public void start() {
        // The trace ends before the superclass completes the stage.
        TraceScope.releaseFrom(scope);
        super.start();
    }

    @Override
    public void failWithException(Exception error) {
        TraceScope.releaseFrom(scope);
        super.failWithException(error);
    }

    @Override
    public void failWithThrowable(Throwable error) {
        TraceScope.releaseFrom(scope);
        super.failWithThrowable(error);
    }

}
