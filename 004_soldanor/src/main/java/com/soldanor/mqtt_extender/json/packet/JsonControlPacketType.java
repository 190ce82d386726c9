package com.soldanor.mqtt_extender.json.packet;

/**
 * The types of the control packets that the extension and its clients exchange in JSON form.
 */
public enum JsonControlPacketType {
  PUBLISH,
  PUBACK,
  PUBREC,
  PUBREL,
  PUBCOMP,
  SUBSCRIBE,
  SUBACK,
  UNSUBSCRIBE,
  UNSUBACK,
  DISCONNECT
}
