/*
 * Maps a V input to a T result; apply may throw any Throwable.
 */
package com.soldanor.mqtt_client.internal.async;

public interface ThrowingFunction<V, T> {
    T apply(V t) throws Throwable;
}
