package com.soldanor.mqtt_extender.item;

class ItemPrefixMapping {
    static final int[] SWITCH_MAP;
    static {
        // Indexed by ordinal. Unlisted constants, and ones missing at runtime, stay 0.
        SWITCH_MAP = new int[ErrorHandler.values().length];
        try {
            SWITCH_MAP[ErrorHandler.SUBSCRIBE_ITEM_PREFIX.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[ErrorHandler.CONNECTION_ITEM_PREFIX.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
