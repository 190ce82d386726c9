/*
 * Two lookup tables turn enum ordinals into small case numbers. packetTypeIndex numbers six
 * control packet types 1 to 6, and qosIndex numbers the three QoS levels 1 to 3. Constants not
 * listed keep the default 0. Each assignment has its own try, so a NoSuchFieldError for a missing
 * constant skips only that entry and the rest are still filled.
 */
package com.soldanor.mqtt_extender.item;

import com.soldanor.mqtt_client.packet.QoS;
import com.soldanor.mqtt_extender.json.packet.JsonControlPacketType;

class PacketSwitchMap {
	/**
	 * Sized to the enum's constant count so that any ordinal is a valid index.
	 */
	static final int[] packetTypeIndex = new int[JsonControlPacketType.values().length];
	
	static {
		try {
			packetTypeIndex[JsonControlPacketType.SUBSCRIBE.ordinal()] = 1;
		} catch (NoSuchFieldError nsfe) {
		}
		try {
			packetTypeIndex[JsonControlPacketType.UNSUBSCRIBE.ordinal()] = 2;
		} catch (NoSuchFieldError nsfe) {
		}
		try {
			packetTypeIndex[JsonControlPacketType.PUBACK.ordinal()] = 3;
		} catch (NoSuchFieldError nsfe) {
		}
		try {
			packetTypeIndex[JsonControlPacketType.PUBREC.ordinal()] = 4;
		} catch (NoSuchFieldError nsfe) {
		}
		try {
			packetTypeIndex[JsonControlPacketType.PUBREL.ordinal()] = 5;
		} catch (NoSuchFieldError nsfe) {
		}
		try {
			packetTypeIndex[JsonControlPacketType.PUBCOMP.ordinal()] = 6;
		} catch (NoSuchFieldError nsfe) {
		}
	}
	/**
	 * Example: the slot at AT_LEAST_ONCE's ordinal holds 2.
	 */
	static final int[] qosIndex = new int[QoS.values().length];
	
	static {
		try {
			qosIndex[QoS.AT_MOST_ONCE.ordinal()] = 1;
		} catch (NoSuchFieldError nsfe) {
		}
		try {
			qosIndex[QoS.AT_LEAST_ONCE.ordinal()] = 2;
		} catch (NoSuchFieldError nsfe) {
		}
		try {
			qosIndex[QoS.EXACTLY_ONCE.ordinal()] = 3;
		} catch (NoSuchFieldError nsfe) {
		}
	}
}
