/*
 * Lookup table from each ItemPrefix ordinal to a case number; prefixes not set here keep zero.
 */
package com.soldanor.mqtt_extender.item;

class ItemPrefixMapping {
    static final int[] SWITCH_MAP;
    static {
        SWITCH_MAP = new int[ItemPrefix.values().length];
        // A missing enum constant raises NoSuchFieldError, which is swallowed so that entry stays
        // zero.
        try {
            SWITCH_MAP[ItemPrefix.SUBSCRIBE_ITEM_PREFIX.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[ItemPrefix.CONNECTION_ITEM_PREFIX.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
