package com.soldanor.async;

/**
 * The state of a pipeline as seen by the invokers and stages that run its invocations.
 * {@link #run()} is called once the current invocation has completed.
 */
public interface StageState extends Runnable
{
    /**
     * Notifies that an invocation starts: the outcome of the previous one becomes its cause.
     */
    void begin();

    /**
     * Records an unchecked failure (runtime exception or error) of the current invocation.
     */
    void fail(Throwable error);

    /**
     * Records a checked failure of the current invocation.
     */
    void failWithCause(Throwable cause);

    /**
     * Names the method to invoke on the stage, with the same arguments, if the current
     * invocation fails.
     */
    void notifyHandler(Stage<?> stage, MethodInvoker onFailure, Object[] args);
}
