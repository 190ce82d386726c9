package com.soldanor.mqtt_client.internal.async;

/**
 * A task that hands its result to a callback, possibly later and from another thread.
 */
public interface AsyncTask<T> {
    void execute(AsyncCallback<T> callback) throws Throwable;
}
