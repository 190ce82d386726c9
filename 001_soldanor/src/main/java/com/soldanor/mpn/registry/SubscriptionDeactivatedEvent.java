package com.soldanor.mpn.registry;

/**
 * A subscription of a device was deactivated.
 */
public class SubscriptionDeactivatedEvent extends SubscriptionEvent {

    public SubscriptionDeactivatedEvent(String deviceId, String subscriptionId) {
        super(DeviceEventType.SUBSCRIPTION_DEACTIVATED, deviceId, subscriptionId);
    }
}
