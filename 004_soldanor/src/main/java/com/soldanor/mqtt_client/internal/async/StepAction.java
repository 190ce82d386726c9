package com.soldanor.mqtt_client.internal.async;

/**
 * The work of one pipeline step: takes the previous value, completes the callback with its own.
 */
interface StepAction {
    void execute(Object input, AsyncCallback callback) throws Throwable;
}
