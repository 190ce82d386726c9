package com.soldanor.mqtt_client.packet;

/**
 * A PUBREC acknowledges a QoS 2 PUBLISH (first step of the flow).
 */
public final class PubRec extends PacketWithIdImpl {

    public PubRec(int packetId) {
        super(ControlPacketType.PUBREC, packetId);
    }
}
