package com.soldanor.async2;

/**
 * A specialization of {@link TypedCompletionCallback} that can also conclude a
 * dispatch operation with an error of a second type.
 * 
 * @param <E1>
 *            the type of the first error thrown when the task goes wrong
 * @param <E2>
 *            the type of the second error thrown when the task goes wrong
 * 
 */
public class ErrorStage2<E1 extends Exception, E2 extends Exception> extends
        TypedCompletionCallback<E1> {

    final BatchExecutor handler;

    public ErrorStage2(BatchExecutor handler) {
        super(handler);
        this.handler = handler;
    }

    /**
     * Reports that the dispatch operation went wrong, providing the reason of
     * failure.
     * 
     * @param error
     *            the reason of failure
     * 
     */
    public void failSecond(E2 error) {
        BatchExecutor.completeOn(handler, state, error, null);
    }

}
