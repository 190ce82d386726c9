/*
 * Holds two lookup tables indexed by enum ordinal. PACKET_TYPE_CASES maps SUBSCRIBE, UNSUBSCRIBE,
 * PUBACK, PUBREC, PUBREL and PUBCOMP to 1 through 6 in that order and leaves every other
 * JsonControlPacketType at 0. QOS_CASES maps AT_MOST_ONCE, AT_LEAST_ONCE and EXACTLY_ONCE to 1, 2
 * and 3. Each assignment has its own try, so a constant missing at run time leaves only its own
 * entry at 0.
 */
package com.soldanor.mqtt_extender.session;

import com.soldanor.mqtt_client.packet.QoS;
import com.soldanor.mqtt_extender.json.packet.JsonControlPacketType;

class PacketTypeOrdinals {
  // switch case numbers, indexed by enum ordinal
  static final int[] QOS_CASES;
  static final int[] PACKET_TYPE_CASES = new int[JsonControlPacketType.values().length];

  static {
    try {
      PACKET_TYPE_CASES[JsonControlPacketType.SUBSCRIBE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      PACKET_TYPE_CASES[JsonControlPacketType.UNSUBSCRIBE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      PACKET_TYPE_CASES[JsonControlPacketType.PUBACK.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      PACKET_TYPE_CASES[JsonControlPacketType.PUBREC.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      PACKET_TYPE_CASES[JsonControlPacketType.PUBREL.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      PACKET_TYPE_CASES[JsonControlPacketType.PUBCOMP.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    // QOS_CASES is a final field with no initializer, so it must be assigned here exactly once.
    // For example, AT_LEAST_ONCE maps to 2 at its own ordinal.
    QOS_CASES = new int[QoS.values().length];
    try {
      QOS_CASES[QoS.AT_MOST_ONCE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      QOS_CASES[QoS.AT_LEAST_ONCE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      QOS_CASES[QoS.EXACTLY_ONCE.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
  }
}
