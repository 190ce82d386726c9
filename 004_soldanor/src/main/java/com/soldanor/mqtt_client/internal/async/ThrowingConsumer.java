/*
 * Consumer of one value whose accept may throw any Throwable.
 */
package com.soldanor.mqtt_client.internal.async;

public interface ThrowingConsumer<V> {
    void accept(V v) throws Throwable;
}
