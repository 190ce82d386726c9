/*
 * A runnable stage with one checked error type, traced by a TraceScope. execute runs this task
 * inside the scope, which detaches the trace on normal return and closes it on a throw. start and
 * both failure methods close the trace before delegating to ErrorStage.
 */
package com.soldanor.async2;

import com.soldanor.async.ErrorStage;
import com.soldanor.util.TraceSession;

public abstract class ScopedTask1<E1 extends Exception> extends ErrorStage<E1>
        implements Runnable {

    private final TraceScope scope;

    public ScopedTask1() {
        scope = new TraceScope();
    }

    public ScopedTask1(TraceSession session, String traceName) {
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
