/*
 * Delivers notifications for one platform. send queues a task on a single daemon thread, so posts
 * for the platform go out one at a time in the order they were queued. post builds the URL from
 * the configured service address plus the subclass's path, writes the subclass's body as UTF-8
 * JSON and reads the whole response. supportsApplication and supportsApplicationToken answer from
 * the PlatformSettings for this platform. Failures are only logged, and the sender does not retry.
 */
package com.soldanor.mpn.platform;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.soldanor.init.Logger;
import com.soldanor.mpn.ProtocolException;
import com.soldanor.mpn.registry.MpnRegistry;
import com.soldanor.mpndb.enums.PlatformType;
import com.soldanor.operations.DeviceInfo;

/**
 * Sends the notifications of one platform's devices to its push service, one HTTP POST each, on a
 * thread of its own; says which applications it serves.
 */
public abstract class PlatformHandler {

    protected static final Logger log = Logger.getLogger("soldanor.mpn.platform");

    private final PlatformType platform;

    private final PlatformSettings settings;

    private final ExecutorService sender;

    protected PlatformHandler(MpnRegistry registry, PlatformType platform, PlatformSettings settings) {
        this.platform = platform;
        this.settings = settings;
        final String name = "MPN " + platform + " sender " + registry.getInstanceId();
        // A daemon thread, so a sender left running does not keep the JVM alive; its name carries
        // the platform and the instance id.
        this.sender = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    public boolean supportsApplication(String applicationId) {
        // False when the platform has no service URL configured, whatever the application.
        return settings.getServiceUrl(platform) != null && settings.isApplication(platform, applicationId);
    }

    /** Whether the application's subscriptions may carry this trigger expression. */
    public boolean supportsApplicationToken(String applicationId, String triggerExpression) {
        return supportsApplication(applicationId) && settings.isTriggerAllowed(platform, triggerExpression);
    }

    /** Queues the notification (the subscription's format, filled with the update's values) for the device. */
    public void send(final DeviceInfo device, final String notification) {
        sender.execute(() -> post(device, notification));
    }

    public void stop() {
        // Posts already queued still run; a send after this call is rejected by the executor with
        // RejectedExecutionException.
        sender.shutdown();
    }

    /** The path of the device's requests under the service address. */
    protected abstract String path(DeviceInfo device);

    protected abstract String body(DeviceInfo device, String notification) throws IOException, ProtocolException;

    private void post(DeviceInfo device, String notification) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(settings.getServiceUrl(platform) + path(device))
                .openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = con.getOutputStream()) {
                out.write(body(device, notification).getBytes(StandardCharsets.UTF_8));
            }
            int status = con.getResponseCode();
            // Error responses come through getErrorStream, which can be null, hence the check; the
            // body is read to its end and discarded.
            try (InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream()) {
                while (in != null && in.read() >= 0) {
                }
            }
            // Any status from 300 up, such as 410, is logged as a refusal.
            if (status >= 300) {
                log.warn(platform + " service refused the notification for device " + device.deviceId + ": HTTP " + status);
            }
        } catch (IOException | ProtocolException | RuntimeException e) {
            log.error("Notification for device " + device.deviceId + " not sent: " + e.getMessage(), e);
        }
    }
}
