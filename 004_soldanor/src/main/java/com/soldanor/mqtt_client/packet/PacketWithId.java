package com.soldanor.mqtt_client.packet;

/**
 * A control packet carrying a Packet Identifier.
 */
public interface PacketWithId extends ControlPacket {

    Integer getPacketId();
}
