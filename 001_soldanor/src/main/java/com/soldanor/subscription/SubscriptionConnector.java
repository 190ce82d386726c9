package com.soldanor.subscription;

import com.soldanor.client.ParameterBase;
import com.soldanor.g.cache.Subscription;

/** The options of a subscription request that hold for all its groups, applied again when it is refreshed. */
class SubscriptionConnector {
    private final ItemFilter filter;

    /** @param fixedItems the request may not take a range of a group's items */
    SubscriptionConnector(ParameterBase params, SubscriptionRequest request, String name, boolean allowRange,
            boolean fixedItems) throws ProtocolException {
        filter = new ItemFilter(params, request, name, allowRange);
        if (fixedItems && filter.hasPattern()) {
            throw new ProtocolException("No range of items allowed in this request");
        }
    }

    void connect(SubscriptionRequest request, Subscription subscription) throws KeyNotFoundException {
        filter.apply(request, subscription);
    }
}
