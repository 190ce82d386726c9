package com.soldanor.mqtt_client.client;

/**
 * Registry for the single {@link ClientFactory} instance used
 * to create MQTT {@link Client}s.<br>
 * A {@link DefaultClientFactory} is set initially; another one can be
 * submitted through the {@link #setFactory(ClientFactory)} method. 
 *
 */
public class ClientFactoryRegistry {
    private static ClientFactory factory = new DefaultClientFactory();
    public static int counter;
    
    /**
     * Submits a factory to the registry.
     * Can be used to set a customized factory for creating
     * MQTT Client instances.
     * 
     * @param factory The {@link ClientFactory} to be set.
     */
    public static void setFactory(ClientFactory factory) {
        ClientFactoryRegistry.factory = factory;
    }
    
    /**
     * Returns the factory set within the registry.
     * 
     * @return The {@link ClientFactory} set or the default factory.
     */
    public static ClientFactory getFactory() {
        return factory;
    }

    /**
     * Creates a new MQTT Client using the current factory.
     * 
     * @param clientId The MQTT client ID of the client to be created.
     * 
     * @return A new {@link Client} instance.
     */
    public static Client createClient(String clientId) {
        return factory.createClient(clientId);
    }
}
