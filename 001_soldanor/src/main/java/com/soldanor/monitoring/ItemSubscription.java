package com.soldanor.monitoring;

/**
 * The subscribed client library item, kept by the server context: the parts of the server that
 * use a client library feature report it here, and it is published on the item.
 */
public final class ItemSubscription {

    private final ItemSubscriptionProvider provider;

    private final Object itemKey;

    ItemSubscription(ItemSubscriptionProvider provider, Object itemKey) {
        this.provider = provider;
        this.itemKey = itemKey;
    }

    /** Publishes the value of a feature of the client library libKey, under its extended name. */
    public void send(String extendedName, String libKey, String value) {
        SystemInfoItem.sendExtendedNameInfo(ItemSubscriptionProvider.getListener(provider), itemKey, extendedName, libKey, value);
    }
}
