/*
 * Maps the ItemType constants Named and Indexed to 1 and 2 by ordinal; any other or missing
 * constant's slot stays 0.
 */
package com.soldanor.mpn.device;

import com.soldanor.json.ItemType;

class SubscriptionModeOrdinals {
    static final int[] ordinals = new int[ItemType.values().length];

    static {
        try
        {
            ordinals[ItemType.Named.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {}

        try
        {
            ordinals[ItemType.Indexed.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {}
    }
}
