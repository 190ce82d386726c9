package com.soldanor.mqtt_extender.json.packet;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

/**
 * A control packet in the JSON form a client sends or receives: its type, its packet id (null
 * when it has none) and the fields of its type.
 */
public abstract class JsonControlPacket {

  private final JsonControlPacketType type;
  private final Integer packetId;

  JsonControlPacket(JsonControlPacketType type, Integer packetId) {
    this.type = type;
    this.packetId = packetId;
  }

  public JsonControlPacketType getType() {
    return type;
  }

  public Integer getPacketId() {
    return packetId;
  }

  /**
   * Writes the fields of the type, after the type and the packet id.
   */
  public void writeFields(JsonGenerator generator) throws IOException {
  }
}
