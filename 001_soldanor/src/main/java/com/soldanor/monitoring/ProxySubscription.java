package com.soldanor.monitoring;

import com.soldanor.logback_bridge.BridgeEvent;

import java.util.Arrays;

/**
 * Log item that passes the messages on unformatted, followed by their arguments, for the
 * receiver to format them.
 */
final class ProxySubscription extends LogSubscription {

    ProxySubscription(ItemSubscriptionProvider provider, Object itemKey, boolean extended) {
        super(provider, itemKey, extended);
    }

    @Override
    String message(BridgeEvent event) {
        Object[] args = event.getArgumentArray();
        return args == null ? event.getMessage() : event.getMessage() + " " + Arrays.toString(args);
    }
}
