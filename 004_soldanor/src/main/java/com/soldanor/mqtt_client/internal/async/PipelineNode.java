package com.soldanor.mqtt_client.internal.async;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A step that runs its action on the runner's executor once the previous step is done.
 */
class PipelineNode<I, O> extends PipelineStep<O> implements ResultReceiver {

    private final StepAction action;

    PipelineNode(AsyncRunner runner, StepAction action) {
        super(runner);
        this.action = action;
    }

    static void abort(PipelineNode<?, ?> node) {
        node.state.set(2);
    }

    /** Runs the action with the value of the previous step. */
    void start(final Object input) {
        AsyncRunner.executorOf(runner).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    action.execute(input, new ResultHandler(PipelineNode.this));
                } catch (Throwable e) {
                    fail(e);
                }
            }
        });
    }

    @Override
    public void fail(Throwable error) {
        runner.fail(error);
    }

    void setTimeout(long timeout, TimeUnit unit) {
        setTimeoutOn(AsyncRunner.schedulerOf(runner), timeout, unit);
    }

    void setTimeoutOn(ScheduledExecutorService scheduler, long timeout, TimeUnit unit) {
        runner.scheduleTimeout(scheduler, this, timeout, unit);
    }
}
