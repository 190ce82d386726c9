package com.soldanor.mqtt_client.buffer;

import com.soldanor.mqtt_client.client.ConnectionStatus;

/**
 * 
 * Listener to be notified of a {@link ConnectionStatus}.
 *
 */
public interface ChannelListener
{
    void handle(final ConnectionStatus cs);
    void close();
}
