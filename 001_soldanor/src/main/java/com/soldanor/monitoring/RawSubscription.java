package com.soldanor.monitoring;

import com.soldanor.logback_bridge.BridgeEvent;

/** Log item with the messages as the logger received them, placeholders unfilled. */
final class RawSubscription extends LogSubscription {

    RawSubscription(ItemSubscriptionProvider provider, Object itemKey, boolean extended) {
        super(provider, itemKey, extended);
    }

    @Override
    String message(BridgeEvent event) {
        return event.getMessage();
    }
}
