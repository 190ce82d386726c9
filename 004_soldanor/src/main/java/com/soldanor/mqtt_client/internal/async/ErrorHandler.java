package com.soldanor.mqtt_client.internal.async;

/**
 * Notified, once, of the first failure of a pipeline.
 */
public interface ErrorHandler {
    void onError(Throwable error);
}
