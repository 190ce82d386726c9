package com.soldanor.async;

/**
 * Reports the end of the pipeline of a {@link ChainedInvocation} to its {@link CancellableStage}:
 * the outer pipeline goes on, unless the time limit has already expired.
 */
class ErrorCallbackAdapter implements ErrorListener
{
    final ChainedInvocation invocation;

    ErrorCallbackAdapter(ChainedInvocation invocation)
    {
        this.invocation = invocation;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onError(Throwable error)
    {
        if (invocation.cancelled.compareAndSet(false, true)) {
            invocation.outer.complete(error, invocation.result, invocation.expected);
        }
        else {
            invocation.outer.assertCleared(error, invocation.result, invocation.expected);
        }
    }
}
