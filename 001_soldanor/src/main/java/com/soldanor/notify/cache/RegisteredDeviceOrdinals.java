/*
 * Maps only DeviceEventType.DEVICE_REGISTERED to case 1 by ordinal; every other constant's slot
 * stays 0.
 */
package com.soldanor.notify.cache;

import com.soldanor.mpn.registry.DeviceEventType;

class RegisteredDeviceOrdinals {
    static final int[] ordinals = new int[DeviceEventType.values().length];

    static {
        try
        {
            ordinals[DeviceEventType.DEVICE_REGISTERED.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
    }
}
