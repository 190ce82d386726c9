/*
 * Holds two tables indexed by enum ordinal: one maps the DeviceStatus constants Active and
 * Suspended to 1 and 2, the other maps seven DeviceCommand constants to 1 through 7. Both are
 * filled once when the class initializes, each entry in its own try block, so a constant absent at
 * run time (NoSuchFieldError) leaves only its own slot at 0.
 */
package com.soldanor.mpn.device;

import com.soldanor.mpndb.enums.DeviceStatus;

class StatusOrdinals {
    static final int[] statusOrdinals = new int[DeviceStatus.values().length];
    static final int[] actionOrdinals;

    static {
        try
        {
            statusOrdinals[DeviceStatus.Active.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}

        try
        {
            statusOrdinals[DeviceStatus.Suspended.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}

        // Assigned here rather than at its declaration; as a static final it must be set exactly
        // once during initialization.
        actionOrdinals = new int[DeviceCommand.values().length];

        try
        {
            // For example, the slot at RegisterDevice's ordinal receives 1, so looking it up
            // yields case 1.
            actionOrdinals[DeviceCommand.RegisterDevice.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}

        try
        {
            actionOrdinals[DeviceCommand.SuspendDevice.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}

        try
        {
            actionOrdinals[DeviceCommand.ActivateSubscription.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}

        try
        {
            actionOrdinals[DeviceCommand.DeactivateSubscriptions.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}

        try
        {
            actionOrdinals[DeviceCommand.ResetBadge.ordinal()] = 5;
        }
        catch (NoSuchFieldError e) {}

        try
        {
            actionOrdinals[DeviceCommand.IncrementBadge.ordinal()] = 6;
        }
        catch (NoSuchFieldError e) {}

        try
        {
            actionOrdinals[DeviceCommand.MarkAsTriggered.ordinal()] = 7;
        }
        catch (NoSuchFieldError e) {}
    }
}
