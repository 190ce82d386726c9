package com.soldanor.mpn.registry;

/**
 * A device was registered again under a new token.
 */
public class DeviceChangedEvent extends DeviceEvent {

    public DeviceChangedEvent(String deviceId) {
        super(Type.CHANGED, deviceId);
    }
}
