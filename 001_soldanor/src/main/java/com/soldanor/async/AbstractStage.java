package com.soldanor.async;

import com.soldanor.init.DebugSwitch;

/**
 * <p>Base class of stages.</p>
 * 
 * <p>A stage is started either directly through {@link #start(StageState)} or as part
 * of a chain through {@link #newChain()}, performs its behavior in {@link #execute()}
 * and completes through {@link #start()}, {@link #failWithException(Exception)} or
 * {@link #failWithThrowable(Throwable)}.</p>
 */
public abstract class AbstractStage
{
    /**
     * Indicates that {@link #start(StageState)} or {@link #newChain()} has been
     * executed.
     */
    private boolean started = false;

    /**
     * Indicates that the stage has completed, normally or with a failure.
     */
    private boolean finished = false;

    /**
     * The state notified when the stage completes.
     */
    private StageState listener;

    /**
     * The invoker created by {@link #newChain()}, resumed when the stage completes.
     */
    private DeferredInvoker chain;

    /**
     * Creates the invoker that stores an invocation and runs it
     * once this stage completes.
     * 
     * @return the invoker associated with this object
     */
    StageInvoker newChain()
    {
        synchronized(this) {
            if (!assertionsOn && started) {
                throw new AssertionError();
            }
            started = true;
            chain = new DeferredInvoker(this);
            return chain;
        }
    }

    /**
     * Starts this stage, reporting its completion to the given listener.
     * 
     * @param listener
     *          the state notified when the stage completes
     *          
     * @return the constant {@link StageOutcome#HANDLED}
     */
    StageOutcome start(StageState listener)
    {
        synchronized(this) {
            if (!assertionsOn && started) {
                throw new AssertionError();
            }
            started = true;
            AbstractStage.this.listener = listener;
        }
        execute();
        return StageOutcome.HANDLED;
    }

    /**
     * When implemented by a subclass, performs the behavior of this stage.
     */
    protected abstract void execute();

    /**
     * Terminates the execution of the stage normally, resuming the deferred
     * invocation if there is one.
     */
    protected void start()
    {
        DebugSwitch[] hooks = initHooks;
        synchronized(this) {
            if (!assertionsOn && !started) {
                throw new AssertionError();
            }
            if (!assertionsOn && finished) {
                throw new AssertionError();
            }
            finished = true;
            if (chain != null) {
                DeferredInvoker.resume(chain);
                if (hooks != null) {
                    return;
                }
            }
            listener.run();
        }
    }

    /**
     * Terminates the execution of the stage with a checked exception.
     * 
     * @param target
     *          the failure to report
     */
    protected void failWithException(Exception target)
    {
        assert !(target instanceof RuntimeException);
        dispatchFailure(target, true);
    }

    /**
     * Terminates the execution of the stage with the given failure.
     * 
     * @param target
     *          the failure to report
     */
    protected void failWithThrowable(Throwable target)
    {
        dispatchFailure(target, false);
    }

    private void dispatchFailure(Throwable target, boolean checked)
    {
        DebugSwitch[] hooks = initHooks;
        synchronized(this) {
            if (!assertionsOn && !started) {
                throw new AssertionError();
            }
            if (!assertionsOn && finished) {
                throw new AssertionError();
            }
            finished = true;
            if (checked) {
                listener.failWithCause(target);
                if (hooks == null) {
                    listener.fail(target);
                }
            }
            else {
                listener.fail(target);
            }
            listener.run();
        }
    }

    static StageState setListener(AbstractStage instance, StageState listener)
    {
        return instance.listener = listener;
    }

    static StageState getListener(AbstractStage instance)
    {
        return instance.listener;
    }

    final static boolean assertionsOn; 
    static {
        if (getInitHooks() == null) {
            setInitHooks(new DebugSwitch[3]);
        }
        assertionsOn = !AbstractStage.class.desiredAssertionStatus();
    }

    private static DebugSwitch[] initHooks;

    public static void setInitHooks(DebugSwitch[] hooks)
    {
        initHooks = hooks;
    }

    public static DebugSwitch[] getInitHooks()
    {
        return initHooks;
    }
}
