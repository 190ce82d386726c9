/*
 * A unit of work with no input or result that may throw.
 */
package com.soldanor.mqtt_client.internal.async;

public interface ThrowingTask {
    void execute() throws Throwable;
}
