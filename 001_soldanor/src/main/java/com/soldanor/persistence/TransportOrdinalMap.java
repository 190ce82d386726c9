package com.soldanor.persistence;

import com.soldanor.mpndb.transport.ParameterType;

/**
 * Table from ParameterType ordinals to fixed numbers 1 to 10, in the order DEVICE_ID,
 * DEVICE_TOKEN, APPLICATION_ID, SUBSCRIPTION_ID, GROUP_ID, SCHEMA_NAME, FIELD,
 * NOTIFICATION_FORMAT, TRIGGER_EXP, ITEM_NAME. Any other constant maps to 0.
 */
class TransportOrdinalMap {

    static final int[] transportOrdinals;
    static {
        // The array is sized from values(), so every ordinal of the loaded enum is a valid index;
        // for example, transportOrdinals[ParameterType.FIELD.ordinal()] reads 7.
        transportOrdinals = new int[ParameterType.values().length];
        // Each assignment has its own catch, so a constant missing at runtime leaves only its own
        // slot at 0 while the remaining slots are still filled.
        try {
            transportOrdinals[ParameterType.DEVICE_ID.ordinal()] = 1;
        } catch(NoSuchFieldError e) {
        }
        try {
            transportOrdinals[ParameterType.DEVICE_TOKEN.ordinal()] = 2;
        } catch(NoSuchFieldError e) {
        }
        try {
            transportOrdinals[ParameterType.APPLICATION_ID.ordinal()] = 3;
        } catch(NoSuchFieldError e) {
        }
        try {
            transportOrdinals[ParameterType.SUBSCRIPTION_ID.ordinal()] = 4;
        } catch(NoSuchFieldError e) {
        }
        try {
            transportOrdinals[ParameterType.GROUP_ID.ordinal()] = 5;
        } catch(NoSuchFieldError e) {
        }
        try {
            transportOrdinals[ParameterType.SCHEMA_NAME.ordinal()] = 6;
        } catch(NoSuchFieldError e) {
        }
        try {
            transportOrdinals[ParameterType.FIELD.ordinal()] = 7;
        } catch(NoSuchFieldError e) {
        }
        try {
            transportOrdinals[ParameterType.NOTIFICATION_FORMAT.ordinal()] = 8;
        } catch(NoSuchFieldError e) {
        }
        try {
            transportOrdinals[ParameterType.TRIGGER_EXP.ordinal()] = 9;
        } catch(NoSuchFieldError e) {
        }
        try {
            transportOrdinals[ParameterType.ITEM_NAME.ordinal()] = 10;
        } catch(NoSuchFieldError e) {
        }
    }

}
