package com.soldanor.mpn.device;

/**
 * The device could not be brought into service (its platform refused it or its items could not be
 * subscribed).
 */
public class DeviceFailedException extends Exception {

    public DeviceFailedException(String message) {
        super(message);
    }
}
