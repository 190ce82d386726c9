package com.soldanor.async;

/** 
 * <p>An invoker that stores the invocation it receives and runs it
 * once its owner stage completes.</p> 
 */
class DeferredInvoker extends StageInvoker
{
    private Stage<?> stage;
    private MethodInvoker handler2;
    private MethodInvoker errorHandler2;
    private Object[] args2;

    final AbstractStage owner;

    DeferredInvoker(AbstractStage owner) 
    {
        this.owner = owner;
    }

    @Override
    public boolean isAsync()
    {
        return false;
    }

    /**
     * <p>Stores the given arguments and executes the owner stage.</p> 
     */
    @Override
    public StageOutcome invoke(Stage<?> stage, MethodInvoker onSuccess, MethodInvoker onFailure, 
                                         Object[] args, Pipeline completer)
    {
        synchronized(owner) {
            this.stage = stage;
            this.handler2 = onSuccess;
            this.errorHandler2 = onFailure;
            this.args2 = args;
            AbstractStage.setListener(owner, (StageState)completer);
        }
        owner.execute();
        return StageOutcome.HANDLED;
    }

    private void invokeStored()
    {
        run(stage, handler2, errorHandler2, args2, AbstractStage.getListener(owner));
    }

    static void resume(DeferredInvoker invoker)
    {
        invoker.invokeStored();
    }
}
