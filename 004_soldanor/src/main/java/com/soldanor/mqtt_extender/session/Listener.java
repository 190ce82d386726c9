package com.soldanor.mqtt_extender.session;

/**
 * Takes the broker's answer to a request of a session: the packet that completes it.
 */
public interface Listener<T> {

    void onPacket(T packet);
}
