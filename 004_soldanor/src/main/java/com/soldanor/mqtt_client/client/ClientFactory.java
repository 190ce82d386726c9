package com.soldanor.mqtt_client.client;

/**
 * Factory interface for creating new MQTT Client instances.
 *
 */
public interface ClientFactory {
    /**
     * Creates a new MQTT Client instance.
     * @param clientId The MQTT client ID of the client to be created.
     * @return The new {@link Client} instance.
     */
    public Client createClient(String clientId);
}
