package com.soldanor.mqtt_client.packet;

/**
 * An MQTT 3.1.1 control packet.
 */
public interface ControlPacket {

    ControlPacketType getType();

    /**
     * @return the whole packet as sent on the wire (fixed header, variable header, payload)
     */
    byte[] encode();
}
