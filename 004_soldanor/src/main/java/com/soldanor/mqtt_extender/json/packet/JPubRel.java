/*
 * Carries a PUBREL's packet id and DUP flag in JSON form.
 */
package com.soldanor.mqtt_extender.json.packet;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

/**
 * The JSON form of PUBREL.
 */
public final class JPubRel extends JsonControlPacket {

  private final boolean duplicate;

  public JPubRel(int packetId, boolean duplicate) {
    super(JsonControlPacketType.PUBREL, packetId);
    this.duplicate = duplicate;
  }

  public boolean isDuplicate() {
    return duplicate;
  }

  @Override
  public void writeFields(JsonGenerator generator) throws IOException {
    // Written after type and packetId, e.g. {"type":"PUBREL","packetId":7,"dup":true}.
    generator.writeBooleanField("dup", duplicate);
  }
}
