package com.soldanor.mqtt_client.client;

/**
 * Component responsible for executing a connection request for a {@link Client},
 * notifying a {@link StatusListener}.
 *
 */
public interface Connector {
    public void connect(StatusListener statusListener, Client client);
}
