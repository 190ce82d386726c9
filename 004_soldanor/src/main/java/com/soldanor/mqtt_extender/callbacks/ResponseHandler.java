package com.soldanor.mqtt_extender.callbacks;

/**
 * Takes what a client answers, in JSON form, to a packet the broker sent it.
 */
public interface ResponseHandler<T> {

    void handle(T packet);
}
