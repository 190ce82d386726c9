/*
 * run hands the work to a BatchExecutor built with the given parallelism and with this task as its
 * Dispatchable. It starts that executor with a plain CompletionCallback, and subclasses implement
 * dispatch for each index.
 */
package com.soldanor.async2;

import com.soldanor.util.TraceSession;

public abstract class DispatchTask0 extends ScopedTask0 implements Dispatchable {

    private final BatchExecutor dispatcher;

    public DispatchTask0(int parallelism) {
        dispatcher = new BatchExecutor(parallelism, this);
    }

    public DispatchTask0(int parallelism, TraceSession session, String traceName) {
        super(session, traceName);
        dispatcher = new BatchExecutor(parallelism, this);
    }

    @Override
    public final void run() {
        dispatcher.execute(new CompletionCallback(dispatcher));
    }

    @Override
    public abstract boolean dispatch(int index, CompletionCallback state);

}
