package com.soldanor.mqtt_extender.json.packet;

/**
 * The JSON form of PUBACK.
 */
public final class JPubAck extends JsonControlPacket {

  public JPubAck(int packetId) {
    super(JsonControlPacketType.PUBACK, packetId);
  }
}
