package com.soldanor.mqtt_extender.callbacks;

/**
 * Told when the broker connection of a session ends.
 */
public interface DisconnectionListener {

    void onDisconnection(String sessionId, String brokerAddress, String reason);
}
