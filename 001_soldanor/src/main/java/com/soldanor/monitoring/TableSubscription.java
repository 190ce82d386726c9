package com.soldanor.monitoring;

/**
 * The subscribed licence details item, kept by the server context, which asks it to publish the
 * details again when they change.
 */
public final class TableSubscription {

    private final ItemSubscriptionProvider provider;

    private final Object itemKey;

    TableSubscription(ItemSubscriptionProvider provider, Object itemKey) {
        this.provider = provider;
        this.itemKey = itemKey;
    }

    /** Publishes the current licence details. */
    public void refresh() {
        SystemInfoItem.sendLicenseDetails(ItemSubscriptionProvider.getListener(provider), itemKey);
    }
}
