package com.soldanor.async2;

/**
 * A specialization of {@link ErrorStage3} that can also conclude a dispatch
 * operation with an error of a fourth type.
 * 
 * @param <E1>
 *            the type of the first error thrown when the task goes wrong
 * @param <E2>
 *            the type of the second error thrown when the task goes wrong
 * @param <E3>
 *            the type of the third error thrown when the task goes wrong
 * @param <E4>
 *            the type of the fourth error thrown when the task goes wrong
 * 
 */
public class ErrorStage4<E1 extends Exception, E2 extends Exception, E3 extends Exception, E4 extends Exception>
        extends ErrorStage3<E1, E2, E3> {

    final BatchExecutor handler3;

    public ErrorStage4(BatchExecutor handler) {
        super(handler);
        this.handler3 = handler;
    }

    /**
     * Reports that the dispatch operation went wrong, providing the reason of
     * failure.
     * 
     * @param error
     *            the reason of failure
     * 
     */
    public void failFourth(E4 error) {
        BatchExecutor.completeOn(handler3, state, error, null);
    }

}
