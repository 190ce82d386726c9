/*
 * Holds two lookup tables, indexed by enum ordinal, that turn JSON control packet types and MQTT
 * QoS levels into small integer codes.
 */
package com.soldanor.mqtt_extender.subscription;

import com.soldanor.mqtt_client.packet.QoS;
import com.soldanor.mqtt_extender.json.packet.JsonControlPacketType;

class PacketTypeMap {
  /**
   * The table is sized to the enum, so any constant not listed below keeps the default 0. For
   * example, whatever ordinal SUBSCRIBE has, its slot holds 1.
   */
  static final int[] packetTypeCodes = new int[JsonControlPacketType.values().length];
  static {
    // Catching NoSuchFieldError lets class initialisation finish even if the enum lacks this
    // constant at run time; its slot then stays 0.
    try {packetTypeCodes[JsonControlPacketType.SUBSCRIBE.ordinal()] = 1;}catch(NoSuchFieldError e){}
    try {packetTypeCodes[JsonControlPacketType.UNSUBSCRIBE.ordinal()] = 2;}catch(NoSuchFieldError e){}
    try {packetTypeCodes[JsonControlPacketType.PUBACK.ordinal()] = 3;}catch(NoSuchFieldError e){}
    try {packetTypeCodes[JsonControlPacketType.PUBREC.ordinal()] = 4;}catch(NoSuchFieldError e){}
    try {packetTypeCodes[JsonControlPacketType.PUBREL.ordinal()] = 5;}catch(NoSuchFieldError e){}
    try {packetTypeCodes[JsonControlPacketType.PUBCOMP.ordinal()] = 6;}catch(NoSuchFieldError e){}
  }

  static final int[] qosCodes = new int[QoS.values().length];
  static {
    try {qosCodes[QoS.AT_MOST_ONCE.ordinal()] = 1;}catch(NoSuchFieldError e){}
    try {qosCodes[QoS.AT_LEAST_ONCE.ordinal()] = 2;}catch(NoSuchFieldError e){}
    try {qosCodes[QoS.EXACTLY_ONCE.ordinal()] = 3;}catch(NoSuchFieldError e){}
  }
}
