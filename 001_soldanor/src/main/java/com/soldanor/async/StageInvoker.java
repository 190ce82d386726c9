/*
 * Runs a stage method for a pipeline, first offering it to the subclass through invoke and
 * otherwise calling it directly. When the pipeline is safe, meaning none of its stages is running
 * in this thread, runSafely starts the invocation, registers the error handler and records any
 * thrown failure instead of throwing it. Otherwise the call is plain and failures reach the
 * caller. HANDLED means someone else will run the pipeline later.
 */
package com.soldanor.async;

import com.soldanor.init.DebugSwitch;
import java.lang.reflect.UndeclaredThrowableException;

/**
 * <p>Base class of the invokers that run the logic method of a stage on behalf
 * of a pipeline.</p>
 * 
 * <p>Subclasses get the first chance to handle an invocation through
 * {@link #invoke(Stage, MethodInvoker, MethodInvoker, Object[], Pipeline)}:
 * returning {@link StageOutcome#UNHANDLED} lets the default invocation run.</p>
 */
public abstract class StageInvoker
{
    StageOutcome execute(Stage<?> stage, MethodInvoker onSuccess, 
            MethodInvoker onFailure, Object[] args, Pipeline completer) 
    throws Throwable
    {
        if (completer.isSafe()) {
            return executeSafely(stage, onSuccess, onFailure, args, completer);
        }
        StageOutcome outcome = invoke(stage, onSuccess, onFailure, args, completer);
        if (outcome != StageOutcome.UNHANDLED) {
            return outcome;
        }
        // Not safe: a stage already runs in this thread, so whatever the method throws propagates
        // unchanged.
        return callChain(stage, onSuccess, onFailure, args, (StageState) completer);
    }

    StageOutcome executeSafely(Stage<?> stage, MethodInvoker onSuccess, MethodInvoker onFailure, 
            Object[] args, Pipeline completer)
    {
        try {
            StageOutcome outcome = invoke(stage, onSuccess, onFailure, args, completer);
            if (outcome != StageOutcome.UNHANDLED) {
                return outcome;
            }
            return runSafely(stage, onSuccess, onFailure, args, (StageState) completer);
        }
        catch(Throwable e) {
            throw rethrow(e);
        }
    }

    private static StageOutcome callChain(Stage<?> stage, MethodInvoker onSuccess, MethodInvoker onFailure, 
            Object[] args, StageState completer) 
    throws Throwable
    {
        // Registered before the call so that Pipeline.run finds the handler if the call fails;
        // with no Observed method, onFailure is null.
        if (onFailure != null) {
            completer.notifyHandler(stage, onFailure, args);
        }
        return (StageOutcome) onSuccess.invoke(stage, args);
    }

    static StageOutcome runSafely(Stage<?> stage, MethodInvoker onSuccess, 
            MethodInvoker onFailure, Object[] args, StageState completer)
    {
        try {
            DebugSwitch[] hooks = AbstractStage.getInitHooks();            
            // Moves the previous failure into the cause and clears the current one.
            completer.begin();
            try {
                StageOutcome outcome = callChain(stage, onSuccess, onFailure, args, completer);
                // The stage has taken over and will call run itself, so nothing is recorded.
                if (outcome == StageOutcome.HANDLED) {
                    return outcome;
                }
            }
            catch(Throwable e) {
                // A dynamic proxy wraps a checked exception its interface does not declare;
                // unwrapping records the original failure.
                if (e instanceof UndeclaredThrowableException) {
                    e = ((UndeclaredThrowableException)e).getUndeclaredThrowable();
                }
                // Unchecked failures go through fail, and also through failWithCause when
                // getInitHooks returned null. Checked ones go only through failWithCause.
                if (e instanceof RuntimeException) {
                    completer.fail(e);
                    if (hooks == null) {
                        completer.failWithCause(e);
                    }
                }
                else if (e instanceof Error) {
                    completer.fail(e);
                    if (hooks == null) {
                        completer.failWithCause(e);
                    }
                }
                else {
                    completer.failWithCause(e);
                }
            }
            // A recorded failure still returns UNHANDLED, so the caller runs the pipeline, which
            // routes the failure.
            return StageOutcome.UNHANDLED;
        }
        catch(Throwable e) {
            throw rethrow(e);
        }
    }

    protected StageOutcome defaultOutcome()
    {
        return StageOutcome.HANDLED;
    }

    protected abstract StageOutcome invoke(Stage<?> stage, MethodInvoker onSuccess, MethodInvoker onFailure, Object[] args, Pipeline completer);

    /**
     * Called on the thread the work was handed to, where no caller remains to continue the
     * pipeline.
     */
    protected void run(Stage<?> stage, MethodInvoker onSuccess, MethodInvoker onFailure, Object[] args, StageState completer)
    {
        try {
            StageOutcome outcome = runSafely(stage, onSuccess, onFailure, args, completer);
            if (outcome == StageOutcome.HANDLED) {
                return;
            }
            completer.run();
        }
        catch(Throwable e) {
            throw rethrow(e);
        }
    }

    protected abstract boolean isAsync();

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T
    {
        // The cast is erased, so any Throwable, checked or not, is thrown as it is.
        throw (T) error;
    }
}
