package com.soldanor.async;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>Runs a chain of stage invocations. Each stage method takes the pipeline as its last argument
 * and is called through the pipeline, by {@link #start(Object)} or its variants, which run it
 * through an invoker (in the calling thread or on an executor).</p>
 * 
 * <p>A method that returns {@link StageOutcome#UNHANDLED} (null) has completed; one that returns
 * {@link StageOutcome#HANDLED} has handed its completion over to someone who will call
 * {@link #run()}. A failing invocation is routed to the error method named for it, if any,
 * after the stage (if an {@link ErrorMapper}) has mapped the error; each invocation receives
 * the outcome of the previous one as {@link #getCause()}. When no invocation is left, the
 * pipeline ends and its {@link ErrorListener}s receive the final failure, or null.</p>
 */
public class Pipeline implements StageState, Disposable
{
    final Stage<?> stage;
    final StageInvoker invoker;
    private final List<ErrorListener> listeners = new ArrayList<>();

    private volatile Throwable failure;
    private volatile Throwable cause;
    private volatile Thread runner;
    private volatile boolean disposed;

    private Stage<?> errorStage;
    private MethodInvoker errorHandler;
    private Object[] errorArgs;

    /**
     * @param stage
     *          the stage that calls made through a {@link StageProxyFactory} proxy run on
     * @param invoker
     *          the invoker that runs the stages started by {@link #start(Object)}
     */
    public Pipeline(Stage<?> stage, StageInvoker invoker)
    {
        this.stage = stage;
        this.invoker = invoker;
    }

    /**
     * Returns a view of the stage whose stage methods are run through this pipeline's invoker.
     */
    public <S> S start(S stage)
    {
        return then(stage, invoker);
    }

    public <S> S stage(S stage)
    {
        return start(stage);
    }

    public <S> S execute(S stage)
    {
        return start(stage);
    }

    public <S> S createStage(S stage, StageInvoker invoker)
    {
        return then(stage, invoker);
    }

    /**
     * Returns a view of the stage whose stage methods are run through the given invoker.
     */
    @SuppressWarnings("unchecked")
    public <S> S then(S stage, StageInvoker invoker)
    {
        Set<Class<?>> ifaces = new LinkedHashSet<>();
        for (Class<?> c = stage.getClass(); c != null; c = c.getSuperclass()) {
            ifaces.addAll(Arrays.asList(c.getInterfaces()));
        }
        return (S) Proxy.newProxyInstance(stage.getClass().getClassLoader(), ifaces.toArray(new Class<?>[0]),
            (proxy, m, args) -> {
                if (args == null || args[args.length-1] != this) {
                    try {
                        return m.invoke(stage, args);
                    }
                    catch(InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                return dispatch((Stage<?>) stage, invoker, MethodInvokers.create(m, ""), errorMethod(m), args);
            });
    }

    /**
     * Lets the given task run and this pipeline go on when it completes.
     */
    public StageOutcome await(AbstractStage task)
    {
        return task.start(this);
    }

    /**
     * Returns a view of the stage whose stage methods run once the given task has completed
     * normally; if it fails, the failure goes on in this pipeline instead.
     */
    public <S> S after(AbstractStage task, S stage)
    {
        return then(stage, task.newChain());
    }

    /**
     * Runs the method on the stage this pipeline was created for.
     */
    public StageOutcome dispatch(MethodInvoker target, MethodInvoker onFailure, Object[] args) throws Throwable
    {
        return dispatch(stage, invoker, target, onFailure, args);
    }

    private StageOutcome dispatch(Stage<?> stage, StageInvoker invoker, MethodInvoker target, MethodInvoker onFailure,
            Object[] args) throws Throwable
    {
        boolean safe = isSafe();
        StageOutcome outcome = invoker.execute(stage, target, onFailure, args, this);
        if (safe && outcome == StageOutcome.UNHANDLED) {
            run();
        }
        return outcome;
    }

    private static MethodInvoker errorMethod(Method m) throws StageException
    {
        if (m.isAnnotationPresent(Exported.class)) {
            for (Method e : m.getDeclaringClass().getMethods()) {
                if (e.isAnnotationPresent(Observed.class) && Arrays.equals(e.getParameterTypes(), m.getParameterTypes())) {
                    return MethodInvokers.create(e, "");
                }
            }
        }
        return null;
    }

    /**
     * Tells whether the calls made through this pipeline catch their failures: they do, unless a
     * stage of this pipeline is running in the calling thread, where they are plain calls.
     */
    boolean isSafe()
    {
        return runner != Thread.currentThread();
    }

    public synchronized void addErrorListener(ErrorListener listener)
    {
        listeners.add(listener);
    }

    /**
     * @return the failure of the current invocation, if any
     */
    public Throwable getFailure()
    {
        return failure;
    }

    /**
     * @return the failure the previous invocation ended with, or null
     */
    public Throwable getCause()
    {
        return cause;
    }

    @Override
    public void begin()
    {
        cause = failure;
        failure = null;
        runner = Thread.currentThread();
    }

    @Override
    public void fail(Throwable error)
    {
        failure = error;
    }

    @Override
    public void failWithCause(Throwable cause)
    {
        failure = cause;
    }

    @Override
    public synchronized void notifyHandler(Stage<?> stage, MethodInvoker onFailure, Object[] args)
    {
        errorStage = stage;
        errorHandler = onFailure;
        errorArgs = args;
    }

    /**
     * Cancels the rest of the chain: a failure is no more routed to an error method.
     */
    @Override
    public void dispose()
    {
        disposed = true;
    }

    /**
     * Goes on once the current invocation has completed.
     */
    @Override
    public void run()
    {
        Stage<?> stage;
        MethodInvoker handler;
        Object[] args;
        ErrorListener[] ends;
        synchronized(this) {
            runner = null;
            stage = errorStage;
            handler = errorHandler;
            args = errorArgs;
            errorStage = null;
            errorHandler = null;
            errorArgs = null;
            ends = listeners.toArray(new ErrorListener[0]);
        }
        if (failure != null && handler != null && !disposed) {
            if (stage instanceof ErrorMapper) {
                failure = ((ErrorMapper<?>) stage).mapError(this);
            }
            if (StageInvoker.runSafely(stage, handler, null, args, this) == StageOutcome.UNHANDLED) {
                run();
            }
            return;
        }
        for (ErrorListener end : ends) {
            end.onError(failure);
        }
    }
}
