package com.soldanor.async;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <p>An invoker that runs each invocation through another invoker, on a pipeline of its own,
 * within a time limit.</p>
 * 
 * <p>The pipeline of the call goes on when that of the invocation ends, or, if the given
 * registrar notifies its listener first, fails with a {@link TimedException}; the pipeline of
 * the invocation is then disposed of.</p>
 */
public class CancellableStage extends StageInvoker
{
    private final StageInvoker delegate;
    private final ListenerRegistrar registrar;
    private final String requestId;

    /**
     * @param delegate
     *            the invoker that runs the invocations
     * @param registrar
     *            notifies its listener when the time limit expires
     * @param requestId
     *            the identifier of the request, the message of the {@link TimedException}
     */
    public CancellableStage(StageInvoker delegate, ListenerRegistrar registrar, String requestId)
    {
        this.delegate = delegate;
        this.registrar = registrar;
        this.requestId = requestId;
    }

    @Override
    protected boolean isAsync()
    {
        return true;
    }

    @Override
    protected StageOutcome invoke(Stage<?> stage, MethodInvoker onSuccess, MethodInvoker onFailure, Object[] args,
            Pipeline pipeline)
    {
        AtomicBoolean done = new AtomicBoolean();
        Pipeline inner = new Pipeline(pipeline.stage, pipeline.invoker);
        AtomicReference<Disposable> child = new AtomicReference<>(inner);
        registrar.subscribe(new TickListener(this, done, child, pipeline));
        return new ChainedInvocation(this, done, child, pipeline, args, stage, onSuccess, onFailure).execute(inner);
    }

    StageOutcome get()
    {
        return defaultOutcome();
    }

    /**
     * Lets the pipeline of the call go on with the outcome of the invocation.
     */
    protected void complete(Throwable result, AtomicReference<Disposable> subscription, Pipeline pipeline)
    {
        subscription.set(null);
        if (result instanceof RuntimeException || result instanceof Error) {
            pipeline.fail(result);
        }
        else if (result != null) {
            pipeline.failWithCause(result);
        }
        pipeline.run();
    }

    /**
     * Called when the invocation ends after the time limit.
     */
    protected void assertCleared(Throwable success, AtomicReference<Disposable> subscription, Pipeline pipeline)
    {
        assert subscription.get() == null;
    }

    /**
     * Fails the pipeline of the call with a {@link TimedException}, disposing of that of the invocation.
     */
    protected void expire(long delay, AtomicReference<Disposable> subscription, Pipeline pipeline)
    {
        Disposable inner = subscription.getAndSet(null);
        if (inner != null) {
            inner.dispose();
        }
        pipeline.failWithCause(new TimedException(requestId, delay));
        pipeline.run();
    }

    static StageInvoker getDelegate(CancellableStage stage)
    {
        return stage.delegate;
    }
}
