package com.soldanor.mqtt_client.internal.async;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Fails a pipeline with a TimeoutException unless its last step is done in time.
 */
public interface TimeoutControl {
    void setTimeout(long timeout, TimeUnit unit);

    void setTimeoutOn(ScheduledExecutorService scheduler, long timeout, TimeUnit unit);
}
