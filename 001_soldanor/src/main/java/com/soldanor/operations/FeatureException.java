package com.soldanor.operations;

import com.soldanor.mpn.DeviceStatusUpdate;

/**
 * Exception over DeviceStatusUpdate carrying a message and an optional cause. It also has one
 * class-wide enabled flag that all code reads and writes through the static accessors.
 */
public class FeatureException extends DeviceStatusUpdate {

    private static boolean enabled;

    public FeatureException(String message) {
        super(message);
    }

    public FeatureException(String message, Throwable cause) {
        super(message, cause);
    }

    static {
        // A static boolean starts false, so loading the class switches the flag on; only
        // setEnabled(false) turns it off afterwards.
        if ( ! isEnabled())
            setEnabled(true);
    }

    public static void setEnabled(boolean value) {
        FeatureException.enabled = value;
    }

    public static boolean isEnabled() {
        return FeatureException.enabled;
    }

    public static boolean isDisabled() {
        return ! isEnabled();
    }

}
