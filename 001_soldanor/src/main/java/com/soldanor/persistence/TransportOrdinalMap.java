package com.soldanor.persistence;

import com.soldanor.mpndb.transport.TransportField;

class TransportOrdinalMap {

    static final int[] transportOrdinals;
    static {
        transportOrdinals = new int[TransportField.values().length];
        try {
            transportOrdinals[TransportField.DEVICE_ID.ordinal()] = 1;
        } catch(NoSuchFieldError e) {
        }
        try {
            transportOrdinals[TransportField.DEVICE_TOKEN.ordinal()] = 2;
        } catch(NoSuchFieldError e) {
        }
        try {
            transportOrdinals[TransportField.APPLICATION_ID.ordinal()] = 3;
        } catch(NoSuchFieldError e) {
        }
        try {
            transportOrdinals[TransportField.SUBSCRIPTION_ID.ordinal()] = 4;
        } catch(NoSuchFieldError e) {
        }
        try {
            transportOrdinals[TransportField.GROUP_ID.ordinal()] = 5;
        } catch(NoSuchFieldError e) {
        }
        try {
            transportOrdinals[TransportField.SCHEMA_NAME.ordinal()] = 6;
        } catch(NoSuchFieldError e) {
        }
        try {
            transportOrdinals[TransportField.FIELD.ordinal()] = 7;
        } catch(NoSuchFieldError e) {
        }
        try {
            transportOrdinals[TransportField.NOTIFICATION_FORMAT.ordinal()] = 8;
        } catch(NoSuchFieldError e) {
        }
        try {
            transportOrdinals[TransportField.TRIGGER_EXP.ordinal()] = 9;
        } catch(NoSuchFieldError e) {
        }
        try {
            transportOrdinals[TransportField.ITEM_NAME.ordinal()] = 10;
        } catch(NoSuchFieldError e) {
        }
    }

}
