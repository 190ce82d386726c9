/*
 * Stage base with three typed error hooks; each reports its failure through failWithException as a
 * checked failure.
 */
package com.soldanor.async;

public abstract class ThreeErrorStage<E1 extends Exception,E2 extends Exception,E3 extends Exception> extends AbstractStage
{
    protected void onFirstError(E1 failure)
    {
        failWithException(failure);
    }

    protected void onSecondError(E2 failure)
    {
        failWithException(failure);
    }

    protected void onThirdError(E3 failure)
    {
        failWithException(failure);
    }
}
