package com.soldanor.mqtt_client.internal.async;

/**
 * Consumes the value of the previous step and signals its own completion through the callback.
 */
public interface Callback<T> {
    void call(T value, AsyncCallback<Void> callback) throws Throwable;
}
