package com.soldanor.async;

/**
 * <p>Represents the outcome of the execution of a stage.</p>
 * 
 * <p>{@link #HANDLED} tells the caller that the invocation has been taken over,
 * while {@link #UNHANDLED} asks it to run the default invocation.</p>
 */
public class StageOutcome
{
    /**
     * Requests the default invocation.
     */
    static final StageOutcome UNHANDLED = null;

    /**
     * Signals that the invocation has been taken over.
     */
    static final StageOutcome HANDLED = new StageOutcome();

    // prevent direct instantiation
    private StageOutcome()
    {
    }
}
