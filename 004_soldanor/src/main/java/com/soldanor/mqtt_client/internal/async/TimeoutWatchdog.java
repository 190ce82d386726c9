/*
 * Timeout check holding no runner reference: when it runs, a node whose state is not 1 is aborted,
 * then failed with TimeoutException.
 */
package com.soldanor.mqtt_client.internal.async;

import java.util.concurrent.TimeoutException;

class TimeoutWatchdog implements Runnable {
    final PipelineNode task;

    TimeoutWatchdog(PipelineNode task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.state.get() != 1) {
            PipelineNode.abort(task);
            task.fail(new TimeoutException());
        }
    }
}
