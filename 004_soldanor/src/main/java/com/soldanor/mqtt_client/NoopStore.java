package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.dispatch.HandlerProvider;
import com.soldanor.mqtt_client.dispatch.PacketHandler;

/**
 * Gives each connection the default QoS handler.
 */
public class NoopStore implements HandlerProvider {

    @Override
    public PacketHandler getHandler() {
        return new OutboundQoSHandler();
    }
}
