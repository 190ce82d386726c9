package com.soldanor.mqtt_extender.json.packet;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.util.List;

/**
 * The JSON form of SUBACK: a return code for each topic filter of the SUBSCRIBE.
 */
public final class JSubAck extends JsonControlPacket {

  private final List<Integer> returnCodes;

  public JSubAck(int packetId, List<Integer> returnCodes) {
    super(JsonControlPacketType.SUBACK, packetId);
    this.returnCodes = returnCodes;
  }

  public List<Integer> getReturnCodes() {
    return returnCodes;
  }

  @Override
  public void writeFields(JsonGenerator generator) throws IOException {
    generator.writeArrayFieldStart("returnCodes");
    for (Integer code : returnCodes) {
      generator.writeNumber(code);
    }
    generator.writeEndArray();
  }
}
