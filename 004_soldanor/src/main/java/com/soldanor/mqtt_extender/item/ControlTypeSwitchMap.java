/*
 * Gives SUBSCRIBE's ordinal the case number 1; every other JsonControlPacketType ordinal stays 0.
 */
package com.soldanor.mqtt_extender.item;

import com.soldanor.mqtt_extender.json.packet.JsonControlPacketType;

class ControlTypeSwitchMap {

  static final int[] typeIndex = new int[JsonControlPacketType.values().length];

  static {
    try {
      typeIndex[JsonControlPacketType.SUBSCRIBE.ordinal()] = 1;
    } catch (NoSuchFieldError nsfe) {
    }
  }
}
