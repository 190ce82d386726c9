package com.soldanor.mpn.registry;

/**
 * Something happened to a subscription of a device; the subscription's listeners hear of it.
 */
public abstract class SubscriptionEvent extends MpnEvent {

    public final String deviceId;

    public final String subscriptionId;

    public final DeviceEventType eventType;

    protected SubscriptionEvent(DeviceEventType eventType, String deviceId, String subscriptionId) {
        super(Type.SUBSCRIPTION);
        this.eventType = eventType;
        this.deviceId = deviceId;
        this.subscriptionId = subscriptionId;
    }
}
