package com.soldanor.mpn.registry;

/**
 * A subscription of a device was changed.
 */
public class SubscriptionModifiedEvent extends SubscriptionEvent {

    public SubscriptionModifiedEvent(String deviceId, String subscriptionId) {
        super(DeviceEventType.SUBSCRIPTION_CHANGED, deviceId, subscriptionId);
    }
}
