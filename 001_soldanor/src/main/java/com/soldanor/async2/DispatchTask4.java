/*
 * Same as DispatchTask3, but with four checked error types. run starts the executor with a
 * ProcessorHandle4, which can fail through failSecond, failThird or failFourth. The untyped
 * dispatch casts the state back to ProcessorHandle4 before calling the subclass's typed dispatch.
 */
package com.soldanor.async2;

import com.soldanor.util.TraceSession;

public abstract class DispatchTask4<E1 extends Exception, E2 extends Exception, E3 extends Exception, E4 extends Exception>
        extends ScopedTask4<E1, E2, E3, E4> implements Dispatchable {

    private final BatchExecutor dispatcher;

    public DispatchTask4(int parallelism) {
        dispatcher = new BatchExecutor(parallelism, this);
    }

    public DispatchTask4(int parallelism, TraceSession session, String traceName) {
        super(session, traceName);
        dispatcher = new BatchExecutor(parallelism, this);
    }

    @Override
    public final void run() {
        dispatcher.execute(new ProcessorHandle4(this));
    }

    @Override
    public final boolean dispatch(int index, CompletionCallback state) throws E1,
            E2, E3, E4 {
        // The cast holds for the ProcessorHandle4 created in run; any other state class would
        // throw ClassCastException.
        return dispatch(index, (ProcessorHandle4) state);
    }

    public abstract boolean dispatch(int index, ProcessorHandle4 state) throws E1,
            E2, E3, E4;

    static BatchExecutor dispatcherOf(DispatchTask4 processor) {
        return processor.dispatcher;
    }

}
