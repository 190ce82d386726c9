/*
 * Same as DispatchTask1, but with two checked error types. run starts the executor with a
 * ProcessorHandle2, whose ErrorStage2 base adds failSecond. The untyped dispatch casts the state
 * back to ProcessorHandle2 before calling the subclass's typed dispatch.
 */
package com.soldanor.async2;

import com.soldanor.util.TraceSession;

public abstract class DispatchTask2<E1 extends Exception, E2 extends Exception>
        extends ScopedTask2<E1, E2> implements Dispatchable {

    private final BatchExecutor dispatcher;

    public DispatchTask2(int parallelism) {
        dispatcher = new BatchExecutor(parallelism, this);
    }

    public DispatchTask2(int parallelism, TraceSession session, String traceName) {
        super(session, traceName);
        dispatcher = new BatchExecutor(parallelism, this);
    }

    @Override
    public final void run() {
        dispatcher.execute(new ProcessorHandle2(this));
    }

    @Override
    public final boolean dispatch(int index, CompletionCallback state) throws E1,
            E2 {
        // The cast holds for the ProcessorHandle2 created in run; any other state class would
        // throw ClassCastException.
        return dispatch(index, (ProcessorHandle2) state);
    }

    public abstract boolean dispatch(int index, ProcessorHandle2 state) throws E1,
            E2;

    static BatchExecutor dispatcherOf(DispatchTask2 processor) {
        return processor.dispatcher;
    }

}
