package com.soldanor.mqtt_extender.json.packet;

/**
 * The JSON form of PUBREC.
 */
public final class JPubRec extends JsonControlPacket {

  public JPubRec(int packetId) {
    super(JsonControlPacketType.PUBREC, packetId);
  }
}
