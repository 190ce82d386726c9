package com.soldanor.mqtt_client.client;

import com.soldanor.mqtt_client.BrokerAddress;
import com.soldanor.mqtt_client.MqttClient;

import java.net.URISyntaxException;

/**
 * A {@link Client} for a client id on the local broker ({@code tcp://127.0.0.1}, default port).
 */
public final class DefaultClient implements Client {

    private final MqttClient client;

    public DefaultClient(String clientId) {
        try {
            client = new MqttClient(new BrokerAddress("tcp://127.0.0.1"), clientId);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        client.disconnect();
    }
}
