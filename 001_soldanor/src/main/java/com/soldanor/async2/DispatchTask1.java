/*
 * Same as DispatchTask0, but with one checked error type. run starts the BatchExecutor with a
 * ProcessorHandle1 bound to this task. The untyped dispatch casts the state back to
 * ProcessorHandle1 and calls the typed dispatch that subclasses implement.
 */
package com.soldanor.async2;

import com.soldanor.util.TraceSession;

public abstract class DispatchTask1<E1 extends Exception> extends
        ScopedTask1<E1> implements Dispatchable {

    private final BatchExecutor dispatcher;

    public DispatchTask1(int parallelism) {
        dispatcher = new BatchExecutor(parallelism, this);
    }

    public DispatchTask1(int parallelism, TraceSession session, String traceName) {
        super(session, traceName);
        dispatcher = new BatchExecutor(parallelism, this);
    }

    @Override
    public final void run() {
        dispatcher.execute(new ProcessorHandle1(this));
    }

    @Override
    public final boolean dispatch(int index, CompletionCallback state) throws E1 {
        // The cast holds for the ProcessorHandle1 created in run; a CompletionCallback of any
        // other class would throw ClassCastException.
        return dispatch(index, (ProcessorHandle1) state);
    }

    public abstract boolean dispatch(int index, ProcessorHandle1 state) throws E1;

    /**
     * ProcessorHandle1 calls this in its constructor to pass this task's executor to its
     * superclass.
     */
    static BatchExecutor dispatcherOf(DispatchTask1 processor) {
        return processor.dispatcher;
    }

}
