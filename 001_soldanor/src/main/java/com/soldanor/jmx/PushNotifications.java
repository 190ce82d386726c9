/*
 * Holds push-notification statistics: a concurrent set of attached device ids, kept by attach and
 * detach, plus an adder and two counters handed to the callbacks that feed them through
 * package-level accessors.
 */
package com.soldanor.jmx;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

/**
 * Statistics of the mobile push notifications: the attached devices and the notification windows
 * and chunks reported by PushNotificationCallback.
 */
public class PushNotifications {

    /**
     * A set, so attaching one id twice keeps a single entry and one detach removes it.
     */
    private final Set<String> devices = ConcurrentHashMap.newKeySet();
    private final LongAdder windowTimes = new LongAdder();
    private final Counter chunkTotals = new Counter();
    private final Counter sentTotals = new Counter();

    public static PushNotifications create() {
        return new PushNotifications();
    }

    private PushNotifications() {}

    public void attachMPNDevice(String deviceId) {
        devices.add(deviceId);
    }

    public void detachMPNDevice(String deviceId) {
        devices.remove(deviceId);
    }

    static LongAdder getWindowTimes(PushNotifications p) { return p.windowTimes; }
    static Counter getChunkTotals(PushNotifications p) { return p.chunkTotals; }
    static Counter getSentTotals(PushNotifications p) { return p.sentTotals; }
}
