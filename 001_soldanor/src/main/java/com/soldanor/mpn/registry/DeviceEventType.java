package com.soldanor.mpn.registry;

/**
 * What happened to a device or to one of its subscriptions.
 */
public enum DeviceEventType {
    DEVICE_REGISTERED, DEVICE_RESUMED, DEVICE_SUSPENDED, SUBSCRIPTION_ACTIVATED, SUBSCRIPTION_CHANGED,
    SUBSCRIPTION_DEACTIVATED
}
