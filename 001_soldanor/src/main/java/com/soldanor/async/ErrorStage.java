package com.soldanor.async;

/**
 * Stage declaring one checked error type.
 */
public abstract class ErrorStage<E1 extends Exception> extends AbstractStage
{
    protected void onError(E1 failure)
    {
        failWithException(failure);
    }
}
