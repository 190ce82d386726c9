/*
 * Maps five DeviceEventType constants, suspension, resumption and subscription activation, change
 * and deactivation, to case numbers 1 to 5 by ordinal. Each entry sits in its own try block, so a
 * constant missing at run time leaves only its slot at 0.
 */
package com.soldanor.notify.cache;

import com.soldanor.mpn.registry.DeviceEventType;

class DeviceEventOrdinals {
    static final int[] ordinals = new int[DeviceEventType.values().length];

    static {
        try
        {
            ordinals[DeviceEventType.DEVICE_SUSPENDED.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}

        try
        {
            ordinals[DeviceEventType.DEVICE_RESUMED.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}

        try
        {
            ordinals[DeviceEventType.SUBSCRIPTION_ACTIVATED.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}

        try
        {
            ordinals[DeviceEventType.SUBSCRIPTION_CHANGED.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}

        try
        {
            ordinals[DeviceEventType.SUBSCRIPTION_DEACTIVATED.ordinal()] = 5;
        }
        catch (NoSuchFieldError e) {}
    }
}
