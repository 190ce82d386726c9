package com.soldanor.mqtt_extender.json.codec;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.soldanor.mqtt_extender.json.packet.JsonControlPacket;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;

/**
 * Writes a control packet in its JSON form: an object with the type, the packet id (when it has
 * one) and the fields of its type.
 */
public final class JsonCodec {

  private static final JsonFactory FACTORY = new JsonFactory();

  private JsonCodec() {}

  public static String encode(JsonControlPacket packet) {
    StringWriter out = new StringWriter();
    try (JsonGenerator generator = FACTORY.createGenerator(out)) {
      generator.writeStartObject();
      generator.writeStringField("type", packet.getType().name());
      if (packet.getPacketId() != null) {
        generator.writeNumberField("packetId", packet.getPacketId());
      }
      packet.writeFields(generator);
      generator.writeEndObject();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return out.toString();
  }
}
