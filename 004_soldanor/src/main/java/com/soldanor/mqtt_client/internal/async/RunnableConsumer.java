/*
 * Lets a plain Runnable serve as a pipeline consumer; the incoming value is ignored and run is
 * called.
 */
package com.soldanor.mqtt_client.internal.async;

class RunnableConsumer implements ThrowingConsumer {
    final PipelineNode owner;
    final Runnable task;

    RunnableConsumer(PipelineNode owner, Runnable task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void accept(Object o) throws Throwable {
        task.run();
    }
}
