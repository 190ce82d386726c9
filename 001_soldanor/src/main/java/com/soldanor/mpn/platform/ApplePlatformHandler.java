/*
 * Posts each notification for an Apple device to the service address followed by /3/device/ and
 * the device token, with the filled format as the whole request body.
 */
package com.soldanor.mpn.platform;

import com.soldanor.mpn.registry.MpnRegistry;
import com.soldanor.mpndb.enums.PlatformType;
import com.soldanor.operations.DeviceInfo;

/**
 * Apple devices: the notification format is the whole payload, posted to /3/device/TOKEN.
 */
public class ApplePlatformHandler extends PlatformHandler {

    public ApplePlatformHandler(MpnRegistry registry) {
        this(registry, PlatformSettings.read());
    }

    public ApplePlatformHandler(MpnRegistry registry, PlatformSettings settings) {
        super(registry, PlatformType.Apple, settings);
    }

    @Override
    protected String path(DeviceInfo device) {
        return "/3/device/" + device.deviceToken;
    }

    @Override
    protected String body(DeviceInfo device, String notification) {
        // Sent unchanged, so the format must already be the complete payload.
        return notification;
    }
}
