package com.soldanor.mqtt_extender;

import com.soldanor.mqtt_client.client.Client;
import com.soldanor.mqtt_client.client.Connector;
import com.soldanor.mqtt_client.client.StatusListener;

/**
 * Runs the tasks of the MQTT clients on the extension's multiplexer: the tasks of one client (one
 * status listener) run one at a time, in order.
 */
class MqttConnectorImpl implements Connector {

    private final MultiplexedClient owner;

    MqttConnectorImpl(MultiplexedClient owner) {
        this.owner = owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void connect(StatusListener statusListener, Client client) {
        MultiplexedClient.getMultiplexer(owner).execute(statusListener, new ExecutorTask(this, client));
    }
}
