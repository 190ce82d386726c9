package com.soldanor.mqtt_extender.logging;

import com.soldanor.mqtt_extender.json.packet.JsonControlPacketType;

/**
 * Maps JSON packet types to the case labels used when switching over them.
 * 
 */
class PacketTypeIndex {

    static final int[] packetTypeIndex = new int[JsonControlPacketType.values().length];

    static {
        try {
            packetTypeIndex[JsonControlPacketType.PUBLISH.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            packetTypeIndex[JsonControlPacketType.DISCONNECT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
    
}
