package com.soldanor.mqtt_client.packet;

/**
 * A PUBREL answers a PUBREC (second step of the QoS 2 flow); its reserved flags are 0010.
 */
public final class PubRel extends PacketWithIdImpl {

    public PubRel(int packetId) {
        super(ControlPacketType.PUBREL, packetId);
    }

    @Override
    protected byte getControlFlags() {
        return 0x02;
    }
}
