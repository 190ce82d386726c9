package com.soldanor.mqtt_client.internal.async;

/**
 * Receives the outcome of an asynchronous step: its value or its failure.
 */
public interface AsyncCallback<T> {

    void accept(T value);

    void onError(Throwable error);

    default void complete(T value) {
        accept(value);
    }

    default void fail(Throwable error) {
        onError(error);
    }

    default void onFailure(Throwable error) {
        onError(error);
    }
}
