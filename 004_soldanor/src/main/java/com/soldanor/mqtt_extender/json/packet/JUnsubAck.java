package com.soldanor.mqtt_extender.json.packet;

/**
 * The JSON form of UNSUBACK.
 */
public final class JUnsubAck extends JsonControlPacket {

  public JUnsubAck(int packetId) {
    super(JsonControlPacketType.UNSUBACK, packetId);
  }
}
