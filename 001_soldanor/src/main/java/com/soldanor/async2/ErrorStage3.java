package com.soldanor.async2;

/**
 * A specialization of {@link ErrorStage2} that can also conclude a dispatch
 * operation with an error of a third type.
 * 
 * @param <E1>
 *            the type of the first error thrown when the task goes wrong
 * @param <E2>
 *            the type of the second error thrown when the task goes wrong
 * @param <E3>
 *            the type of the third error thrown when the task goes wrong
 * 
 */
public class ErrorStage3<E1 extends Exception, E2 extends Exception, E3 extends Exception>
        extends ErrorStage2<E1, E2> {

    final BatchExecutor handler2;

    public ErrorStage3(BatchExecutor handler) {
        super(handler);
        this.handler2 = handler;
    }

    /**
     * Reports that the dispatch operation went wrong, providing the reason of
     * failure.
     * 
     * @param error
     *            the reason of failure
     * 
     */
    public void failThird(E3 error) {
        BatchExecutor.completeOn(handler2, state, error, null);
    }

}
