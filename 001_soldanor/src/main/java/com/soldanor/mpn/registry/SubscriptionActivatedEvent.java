package com.soldanor.mpn.registry;

/**
 * A subscription of a device was activated.
 */
public class SubscriptionActivatedEvent extends SubscriptionEvent {

    public SubscriptionActivatedEvent(String deviceId, String subscriptionId) {
        super(DeviceEventType.SUBSCRIPTION_ACTIVATED, deviceId, subscriptionId);
    }
}
