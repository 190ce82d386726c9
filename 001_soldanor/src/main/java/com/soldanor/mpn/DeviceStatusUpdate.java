package com.soldanor.mpn;

/**
 * An MPN request that failed inside the server (store, compiler, serializer...), not through the
 * client's fault.
 */
public class DeviceStatusUpdate extends Exception {

    /**
     * False when the device was left in a state the request could not handle.
     */
    public final boolean recoverable;

    public DeviceStatusUpdate(String message) {
        super(message);
        this.recoverable = true;
    }

    public DeviceStatusUpdate(String message, boolean recoverable) {
        super(message);
        this.recoverable = recoverable;
    }

    public DeviceStatusUpdate(String message, Throwable cause) {
        super(message, cause);
        this.recoverable = true;
    }
}
