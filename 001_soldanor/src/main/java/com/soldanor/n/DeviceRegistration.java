/*
 * Listener that registers a device and its subscription id with the shared JMX beans on
 * activation, and unregisters both when the active state turns false.
 */
package com.soldanor.n;

import com.soldanor.buffer.StateListener;

final class DeviceRegistration implements StateListener {

    final String deviceId;

    final String subscriptionId;

    DeviceRegistration(String deviceId, String subscriptionId) {
        this.deviceId = deviceId;
        this.subscriptionId = subscriptionId;
    }

    @Override
    public void onActivate() {
        // Attach
        JmxBeans.getPushNotifications().attachMPNDevice(deviceId);
        JmxBeans.getMainStats().add(subscriptionId);
    }

    @Override
    public void onDeactivate() {
    }

    @Override
    public void onActiveChanged(boolean newState) {
        // Only a change to inactive undoes onActivate; onDeactivate itself does nothing.
        if (!newState) {
            // Detach
            JmxBeans.getPushNotifications().detachMPNDevice(deviceId);
            JmxBeans.getMainStats().remove(subscriptionId);
        }
    }

}
