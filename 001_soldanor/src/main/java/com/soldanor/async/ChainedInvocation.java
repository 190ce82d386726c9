/*
 * Adapts a chained stage call into a StageCallback. When a pipeline executes it, it registers
 * itself for errors, puts that pipeline into the last argument slot, runs the call through the
 * outer CancellableStage's delegate and returns the outer stage's outcome. The args array is
 * rewritten in place, so the caller's array also sees the new pipeline.
 */
package com.soldanor.async;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

class ChainedInvocation implements StageCallback
{
    final CancellableStage outer; 
    final AtomicBoolean cancelled;
    final AtomicReference result; 
    final Pipeline expected;
    final Object[] args;
    final Stage<?> chain;
    final MethodInvoker onSuccess;
    final MethodInvoker onFailure;

    final static boolean assertionsEnabled = !CancellableStage.class.desiredAssertionStatus();

    ChainedInvocation(CancellableStage outer, AtomicBoolean cancelled, AtomicReference result, Pipeline invoker, 
            Object[] args, Stage<?> stage, MethodInvoker onSuccess, MethodInvoker onFailure)
    {
        this.outer = outer;
        this.cancelled = cancelled;
        this.result = result;
        this.expected = invoker;
        this.args = args;
        this.chain = stage;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public StageOutcome execute(Pipeline delegate)
    {
        delegate.addErrorListener(new ErrorCallbackAdapter(this));
        // The last argument must still be the pipeline given at construction. This check runs only
        // when the flag computed from CancellableStage's assertion status is false.
        if (!assertionsEnabled && (args.length < 1 || args[args.length-1] != expected)) {
            throw new AssertionError();
        }
        args[args.length-1] = delegate;
        CancellableStage.getDelegate(outer).run(chain, onSuccess, onFailure, args, (StageState) delegate);
        return outer.get();
    }

    @Override
    public void fail(Throwable cause)
    {
        // intentionally empty
    }
}
