package com.soldanor.mqtt_client.internal.async;

/**
 * Turns the value of the previous step into the value of the next one, through the callback.
 */
public interface ThrowingBiConsumer<T, U> {
    void accept(T value, AsyncCallback<U> callback) throws Throwable;
}
