package com.soldanor.mqtt_extender.callbacks;

/**
 * Runs the tasks of a session.
 */
interface Runner {

    void run(Runnable task);
}
