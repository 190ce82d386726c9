/*
 * A runnable stage with four checked error types, traced by a TraceScope. execute runs this task
 * inside the scope, which detaches the trace on normal return and closes it if run throws. start,
 * failWithException and failWithThrowable close the trace before delegating to FourErrorStage.
 */
package com.soldanor.async2;

import com.soldanor.async.FourErrorStage;
import com.soldanor.util.TraceSession;

public abstract class ScopedTask4<E1 extends Exception, E2 extends Exception, E3 extends Exception, E4 extends Exception>
        extends FourErrorStage<E1, E2, E3, E4> implements Runnable {

    final TraceScope scope;

    public ScopedTask4() {
        scope = new TraceScope();
    }

    public ScopedTask4(TraceSession session, String traceName) {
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
