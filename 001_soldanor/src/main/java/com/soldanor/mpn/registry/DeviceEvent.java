package com.soldanor.mpn.registry;

/**
 * A device was suspended; its listeners hear of it.
 */
public class DeviceEvent extends MpnEvent {

    public final String deviceId;

    public DeviceEvent(String deviceId) {
        this(Type.DISPOSED, deviceId);
    }

    protected DeviceEvent(Type type, String deviceId) {
        super(type);
        this.deviceId = deviceId;
    }
}
