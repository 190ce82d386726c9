/*
 * Maps each JsonControlPacketType ordinal to a case number: SUBSCRIBE gets 1, and every other type
 * stays at 0.
 */
package com.soldanor.mqtt_extender.acknowledgement;

import com.soldanor.mqtt_extender.json.packet.JsonControlPacketType;

class ControlPacketOrdinals {
  // switch case numbers, indexed by enum ordinal
  static final int[] PACKET_TYPE_CASES = new int[JsonControlPacketType.values().length];

  static {
    try {
      // If the SUBSCRIBE constant is missing at run time, the catch leaves every entry at 0.
      PACKET_TYPE_CASES[JsonControlPacketType.SUBSCRIBE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
  }
}
