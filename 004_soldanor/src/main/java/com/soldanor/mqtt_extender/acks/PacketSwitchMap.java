/*
 * Translates packet-type and QoS enum constants into small case numbers held in two static arrays,
 * filled once in the static initializer; a lookup indexes the array by a constant's ordinal, and
 * each array is sized to its enum so every constant has a slot.
 */
package com.soldanor.mqtt_extender.acks;

import com.soldanor.mqtt_extender.json.packet.JsonControlPacketType;

/**
 * Map used to allow the switch by packet type or QoS.
 */
class PacketSwitchMap {
    /** Mapping for packet types ordinals. */
    static final int[] packetTypeOrdinals =
            new int[JsonControlPacketType.values().length];

    /** Mapping for Qos ordinals. */
    static final int[] qosOrdinals = new int[com.soldanor.mqtt_client.packet.QoS.values().length];

    static {
        // Case numbers start at 1, so any constant not assigned here keeps the array default 0,
        // which marks it as unmapped.
        packetTypeOrdinals[JsonControlPacketType.SUBSCRIBE.ordinal()] = 1;
        packetTypeOrdinals[JsonControlPacketType.UNSUBSCRIBE.ordinal()] = 2;
        packetTypeOrdinals[JsonControlPacketType.PUBACK.ordinal()] = 3;
        packetTypeOrdinals[JsonControlPacketType.PUBREC.ordinal()] = 4;
        packetTypeOrdinals[JsonControlPacketType.PUBREL.ordinal()] = 5;
        packetTypeOrdinals[JsonControlPacketType.PUBCOMP.ordinal()] = 6;

        qosOrdinals[com.soldanor.mqtt_client.packet.QoS.AT_MOST_ONCE.ordinal()] = 1;
        qosOrdinals[com.soldanor.mqtt_client.packet.QoS.AT_LEAST_ONCE.ordinal()] = 2;
        qosOrdinals[com.soldanor.mqtt_client.packet.QoS.EXACTLY_ONCE.ordinal()] = 3;
    }
}
