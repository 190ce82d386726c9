package com.soldanor.mqtt_client.client;

/**
 * Default factory for creating new {@link Client} instances.
 * It makes use of the {@link DefaultClient} class to instantiate
 * new Client objects.
 *
 */
public final class DefaultClientFactory implements ClientFactory {

    /**
     * Returns a new {@link DefaultClient} instance.
     * 
     */
    @Override
    public Client createClient(String clientId) {
        return new DefaultClient(clientId);
    }

}
