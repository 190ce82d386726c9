package com.soldanor.mqtt_client.packet;

/**
 * An UNSUBACK acknowledges an UNSUBSCRIBE.
 */
public final class UnsubAck extends PacketWithIdImpl {

    public UnsubAck(int packetId) {
        super(ControlPacketType.UNSUBACK, packetId);
    }
}
