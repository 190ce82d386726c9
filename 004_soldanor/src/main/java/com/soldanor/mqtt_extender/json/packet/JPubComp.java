package com.soldanor.mqtt_extender.json.packet;

/**
 * The JSON form of PUBCOMP.
 */
public final class JPubComp extends JsonControlPacket {

  public JPubComp(int packetId) {
    super(JsonControlPacketType.PUBCOMP, packetId);
  }
}
