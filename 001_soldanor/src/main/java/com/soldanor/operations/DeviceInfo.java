/*
 * Captures the four identifying values an AbstractDevice returns at construction into public final
 * fields; the device is not consulted again afterwards.
 */
package com.soldanor.operations;

import com.soldanor.mpndb.enums.PlatformType;
import com.soldanor.mpndb.transport.AbstractDevice;

public class DeviceInfo {

    public final String deviceId;
    public final PlatformType platformType;
    public final String applicationId;
    public final String deviceToken;


    public DeviceInfo(AbstractDevice device) {
        super();

        this.deviceId     = device.getDeviceId();
        this.platformType = device.getPlatformType();
        this.applicationId= device.getApplicationId();
        this.deviceToken  = device.getDeviceToken();
    }

}
