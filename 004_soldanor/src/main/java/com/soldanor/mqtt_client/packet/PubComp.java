package com.soldanor.mqtt_client.packet;

/**
 * A PUBCOMP answers a PUBREL (last step of the QoS 2 flow).
 */
public final class PubComp extends PacketWithIdImpl {

    public PubComp(int packetId) {
        super(ControlPacketType.PUBCOMP, packetId);
    }
}
