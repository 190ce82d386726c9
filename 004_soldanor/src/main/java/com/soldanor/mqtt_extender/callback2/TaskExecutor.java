package com.soldanor.mqtt_extender.callback2;

/**
 * Executes submitted tasks.
 */
public interface TaskExecutor {
    void execute(Runnable task);
}
