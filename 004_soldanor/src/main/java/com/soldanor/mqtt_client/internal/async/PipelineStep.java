/*
 * A chainable asynchronous pipeline step. Each then overload wraps its argument in a StepAction
 * and chains a PipelineNode. When this step completes, its value goes to that node's start, which
 * runs the action on the runner's executor. A step may complete before or after its successor is
 * chained. The shared lock and the state flag make either complete or chain start the successor,
 * never both. The ErrorHandler overload ends the chain: it registers the handler on the runner and
 * returns a timeout control for the last step.
 */
package com.soldanor.mqtt_client.internal.async;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A step of a pipeline: once it is done with its value, the step chained after it starts. A failure
 * anywhere stops the pipeline and goes to the error handler.
 */
public abstract class PipelineStep<T> {

    final AsyncRunner runner;

    /** 0 while running, 1 once done, 2 once aborted. */
    final AtomicInteger state = new AtomicInteger(0);

    private Object value;

    private PipelineNode<T, ?> next;

    PipelineStep(AsyncRunner runner) {
        this.runner = runner;
    }

    /** Records the value and starts the next step, if any. */
    public void complete(Object result) {
        PipelineNode<T, ?> following;
        synchronized (this) {
            // Only the first completion of a running step counts; a repeated call, or one after
            // abort sets state 2, is dropped.
            if (!state.compareAndSet(0, 1)) {
                return;
            }
            value = result;
            following = next;
        }
        if (following != null) {
            following.start(result);
        }
    }

    private <U> PipelineStep<U> chain(StepAction action) {
        PipelineNode<T, U> node = new PipelineNode<>(runner, action);
        boolean done;
        synchronized (this) {
            // Setting next and reading state under the same lock as complete guarantees that
            // exactly one of complete or chain starts the new node.
            next = node;
            done = state.get() == 1;
        }
        if (done) {
            node.start(value);
        }
        return node;
    }

    public PipelineStep<Void> then(Runnable task) {
        return then(new RunnableTask(task));
    }

    public PipelineStep<Void> then(ThrowingTask task) {
        return then(new ThrowingTaskAdapter(task));
    }

    public <U> PipelineStep<U> then(AsyncTask<U> task) {
        return chain(new SupplierAdapter(null, task));
    }

    public PipelineStep<Void> then(final ThrowingConsumer<T> consumer) {
        return chain(new StepAction() {
            @SuppressWarnings("unchecked")
            @Override
            public void execute(Object input, AsyncCallback callback) throws Throwable {
                consumer.accept((T) input);
                // The step completes with null once the consumer returns; if the consumer throws,
                // the catch in PipelineNode.start fails the runner instead.
                callback.complete(null);
            }
        });
    }

    public <U> PipelineStep<U> then(final ThrowingFunction<T, U> function) {
        return chain(new StepAction() {
            @SuppressWarnings("unchecked")
            @Override
            public void execute(Object input, AsyncCallback callback) throws Throwable {
                callback.complete(function.apply((T) input));
            }
        });
    }

    public <U> PipelineStep<U> then(final ThrowingBiConsumer<T, U> consumer) {
        return chain(new StepAction() {
            @SuppressWarnings("unchecked")
            @Override
            public void execute(Object input, AsyncCallback callback) throws Throwable {
                // The consumer must complete or fail the callback itself; the next step starts
                // only when it does.
                consumer.accept((T) input, callback);
            }
        });
    }

    public PipelineStep<Void> then(final Callback<T> callback) {
        return chain(new StepAction() {
            @SuppressWarnings("unchecked")
            @Override
            public void execute(Object input, AsyncCallback next) throws Throwable {
                callback.call((T) input, next);
            }
        });
    }

    PipelineStep<Void> then(StepAction action) {
        return chain(action);
    }

    /**
     * Sets the handler of the pipeline's failure.
     *
     * @return the control of a timeout on this (last) step
     */
    public TimeoutControl then(ErrorHandler handler) {
        runner.setListener(handler);
        // The returned control schedules a timeout on this step, the last one chained, through the
        // runner.
        return new TimeoutScheduler((PipelineNode<?, ?>) this);
    }
}
