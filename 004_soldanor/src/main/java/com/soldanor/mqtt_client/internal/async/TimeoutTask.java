/*
 * Runnable that AsyncRunner.scheduleTimeout hands to a scheduler to enforce a node's deadline.
 */
package com.soldanor.mqtt_client.internal.async;

import java.util.concurrent.TimeoutException;

class TimeoutTask implements Runnable {
    final AsyncRunner owner;
    final PipelineNode task;

    TimeoutTask(AsyncRunner owner, PipelineNode task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        // Unless the node's state is 1 when this fires, the node is aborted, then failed with
        // TimeoutException.
        if (task.state.get() != 1) {
            PipelineNode.abort(task);
            task.fail(new TimeoutException());
        }
    }
}
