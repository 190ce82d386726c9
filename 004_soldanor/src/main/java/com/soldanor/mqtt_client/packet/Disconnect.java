package com.soldanor.mqtt_client.packet;

/**
 * A DISCONNECT, the last packet of a clean disconnection.
 */
public final class Disconnect extends ControlPacketImpl {

    public Disconnect() {
        super(ControlPacketType.DISCONNECT);
    }
}
