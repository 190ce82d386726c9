/*
 * A one-method consumer: accept receives each value passed to it.
 */
package com.soldanor.mqtt_extender.session;

public interface Sink<T> {

    void accept(T value);
}
