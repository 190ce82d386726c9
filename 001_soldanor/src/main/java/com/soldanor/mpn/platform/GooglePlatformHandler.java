/*
 * Posts each notification for a Google device to the service address itself, after parsing the
 * filled format as a JSON object, adding the device token and wrapping the result under a message
 * key.
 */
package com.soldanor.mpn.platform;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import com.soldanor.json.JsonSerializer;
import com.soldanor.mpn.ProtocolException;
import com.soldanor.mpn.json.NotificationFormatParser;
import com.soldanor.mpn.registry.MpnRegistry;
import com.soldanor.mpndb.enums.PlatformType;
import com.soldanor.operations.DeviceInfo;

/**
 * Google devices: the notification format goes as the message, with the device token added, in
 * {"message": ...}, posted to the service address itself.
 */
public class GooglePlatformHandler extends PlatformHandler {

    public GooglePlatformHandler(MpnRegistry registry) {
        this(registry, PlatformSettings.read());
    }

    public GooglePlatformHandler(MpnRegistry registry, PlatformSettings settings) {
        super(registry, PlatformType.Google, settings);
    }

    @Override
    protected String path(DeviceInfo device) {
        return "";
    }

    @Override
    protected String body(DeviceInfo device, String notification) throws IOException, ProtocolException {
        // A format that is not a single JSON object throws here, and PlatformHandler.post logs the
        // notification and drops it.
        Map<String, Object> message = NotificationFormatParser.parse(notification);
        // Replaces any token key the format already had.
        message.put("token", device.deviceToken);
        return JsonSerializer.toJson(Collections.<String, Object>singletonMap("message", message));
    }
}
