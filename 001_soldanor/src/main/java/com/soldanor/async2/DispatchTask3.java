/*
 * Same as DispatchTask2, but with three checked error types. run starts the executor with a
 * ProcessorHandle3, which can also fail with failSecond or failThird. The untyped dispatch casts
 * the state back to ProcessorHandle3 for the subclass's typed dispatch.
 */
package com.soldanor.async2;

import com.soldanor.util.TraceSession;

public abstract class DispatchTask3<E1 extends Exception, E2 extends Exception, E3 extends Exception>
        extends ScopedTask3<E1, E2, E3> implements Dispatchable {

    private final BatchExecutor dispatcher;

    public DispatchTask3(int parallelism) {
        dispatcher = new BatchExecutor(parallelism, this);
    }

    public DispatchTask3(int parallelism, TraceSession session, String traceName) {
        super(session, traceName);
        dispatcher = new BatchExecutor(parallelism, this);
    }

    @Override
    public final void run() {
        dispatcher.execute(new ProcessorHandle3(this));
    }

    @Override
    public final boolean dispatch(int index, CompletionCallback state) throws E1,
            E2, E3 {
        // The cast holds for the ProcessorHandle3 created in run; any other state class would
        // throw ClassCastException.
        return dispatch(index, (ProcessorHandle3) state);
    }

    public abstract boolean dispatch(int index, ProcessorHandle3 state) throws E1,
            E2, E3;

    static BatchExecutor dispatcherOf(DispatchTask3 processor) {
        return processor.dispatcher;
    }

}
