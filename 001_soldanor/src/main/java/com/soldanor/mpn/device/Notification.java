/*
 * Abstract base of the notification types, holding one static switch that every subclass shares.
 */
package com.soldanor.mpn.device;

public abstract class Notification {
    /**
     * Starts false until setEnabled(true) is called.
     */
    private static boolean enabled;

    static {
        if(isEnabled())
        {
            setEnabled(true);
        }
    }

    public static void setEnabled(boolean enabled)
    {
        Notification.enabled = enabled;
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

    public static boolean isDisabled()
    {
        return !isEnabled();
    }
}
