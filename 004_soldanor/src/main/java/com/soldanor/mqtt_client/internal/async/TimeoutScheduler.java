/*
 * Exposes only the timeout setters of one pipeline node, passing both calls straight through;
 * setTimeoutOn lets the caller choose which scheduled executor runs the timeout.
 */
package com.soldanor.mqtt_client.internal.async;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class TimeoutScheduler implements TimeoutControl {
    final PipelineNode task;

    TimeoutScheduler(PipelineNode task) {
        this.task = task;
    }

    @Override
    public void setTimeout(long timeout, TimeUnit tu) {
        task.setTimeout(timeout, tu);
    }

    @Override
    public void setTimeoutOn(ScheduledExecutorService ses, long timeout, TimeUnit tu) {
        task.setTimeoutOn(ses, timeout, tu);
    }
}
