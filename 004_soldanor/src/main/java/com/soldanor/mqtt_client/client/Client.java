package com.soldanor.mqtt_client.client;

/**
 * Main client that sends and receives MQTT messages from and to
 * a compliant MQTT broker.
 *
 */
public interface Client {
    /**
     * Closes the client.
     */
    public void close();
}
