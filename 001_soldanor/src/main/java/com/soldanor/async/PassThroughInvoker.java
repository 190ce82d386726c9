package com.soldanor.async;

/**
 * An invoker that never handles an invocation itself, so that
 * the default invocation always runs.
 * 
 * @see StageInvoker
 *
 */
public class PassThroughInvoker extends StageInvoker
{
    @Override
    protected boolean isAsync()
    {
        return false;
    }

    /**
     * <p>Returns {@link StageOutcome#UNHANDLED}, with no other effect.</p>
     */
    @Override
    protected StageOutcome invoke(Stage<?> stage, MethodInvoker onSuccess, MethodInvoker onFailure, 
                                         Object[] args, Pipeline completer)
    {
        return StageOutcome.UNHANDLED;
    }
}
