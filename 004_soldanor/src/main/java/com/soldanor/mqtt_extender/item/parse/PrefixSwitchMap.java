package com.soldanor.mqtt_extender.item.parse;

import com.soldanor.mqtt_extender.item.ItemPrefix;

/**
 * Map used to allow the switch by ItemPrefix type.
 */
class PrefixSwitchMap {

	/** Mapping for prefix types ordinals */
	static final int[] prefixOrdinals = new int[ItemPrefix.values().length];

	static {
		prefixOrdinals[ItemPrefix.SUBSCRIBE_ITEM_PREFIX.ordinal()] = 1;
		prefixOrdinals[ItemPrefix.CONNECTION_ITEM_PREFIX.ordinal()] = 2;
	}
}
