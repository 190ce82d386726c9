/*
 * Adapts a ThrowingTask into a ThrowingConsumer so a pipeline step can run it; the incoming value
 * is discarded.
 */
package com.soldanor.mqtt_client.internal.async;

/**
 * Executes a task, ignoring the input.
 */
class CallableConsumer implements ThrowingConsumer {
    final PipelineNode owner;
    final ThrowingTask task;

    CallableConsumer(PipelineNode owner, ThrowingTask task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void accept(Object o) throws Throwable {
        task.execute();
    }
}
