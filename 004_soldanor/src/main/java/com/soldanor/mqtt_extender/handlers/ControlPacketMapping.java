/*
 * Builds two lookup tables that turn enum constants into small fixed case numbers, indexed by each
 * constant's ordinal(). Each table is sized from its enum's values(), so any constant not listed
 * keeps the default 0. Both tables are filled once, in static initializers, when the class is
 * first used.
 */
package com.soldanor.mqtt_extender.handlers;

import com.soldanor.mqtt_client.packet.QoS;
import com.soldanor.mqtt_extender.json.packet.JsonControlPacketType;

class ControlPacketMapping {

	static final int[] controlPacketOrdinals = new int[JsonControlPacketType.values().length];
	static {
		// Each try catches NoSuchFieldError, so a constant absent from the enum at run time leaves
		// its slot at 0 while the remaining entries still fill.
		try {
			controlPacketOrdinals[JsonControlPacketType.SUBSCRIBE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			controlPacketOrdinals[JsonControlPacketType.UNSUBSCRIBE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			controlPacketOrdinals[JsonControlPacketType.PUBACK.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			controlPacketOrdinals[JsonControlPacketType.PUBREC.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			controlPacketOrdinals[JsonControlPacketType.PUBREL.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			controlPacketOrdinals[JsonControlPacketType.PUBCOMP.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
	}
	
    /**
     * QoS levels map to 1, 2 and 3 in the order listed; for example, AT_LEAST_ONCE's ordinal slot
     * holds 2.
     */
    static final int[] qosOrdinals = new int[QoS.values().length];

    static{
		try {
			qosOrdinals[QoS.AT_MOST_ONCE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			qosOrdinals[QoS.AT_LEAST_ONCE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			qosOrdinals[QoS.EXACTLY_ONCE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
    }
}
