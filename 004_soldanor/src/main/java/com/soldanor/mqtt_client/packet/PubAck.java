package com.soldanor.mqtt_client.packet;

/**
 * A PUBACK acknowledges a QoS 1 PUBLISH.
 */
public final class PubAck extends PacketWithIdImpl {

    public PubAck(int packetId) {
        super(ControlPacketType.PUBACK, packetId);
    }
}
