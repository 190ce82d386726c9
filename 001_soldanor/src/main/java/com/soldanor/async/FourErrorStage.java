/*
 * Stage base with four typed error hooks; each reports its failure through failWithException, so
 * every one counts as a checked failure and subclasses call the hook that matches the error.
 */
package com.soldanor.async;

public abstract class FourErrorStage<E1 extends Exception,E2 extends Exception,E3 extends Exception,E4 extends Exception> extends AbstractStage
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

    protected void onFourthError(E4 failure)
    {
        failWithException(failure);
    }
}
