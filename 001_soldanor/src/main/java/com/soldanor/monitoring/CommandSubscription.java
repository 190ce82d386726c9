package com.soldanor.monitoring;

import com.soldanor.logback_bridge.BridgeEvent;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Log item in COMMAND mode: each message is added as a new row, keyed by its sequence number,
 * its placeholders filled.
 */
final class CommandSubscription extends LogSubscription {

    private final AtomicLong rows = new AtomicLong();

    private final DirectSubscription text;

    CommandSubscription(ItemSubscriptionProvider provider, Object itemKey, boolean extended) {
        super(provider, itemKey, extended);
        text = new DirectSubscription(provider, itemKey, extended);
    }

    @Override
    void addRowFields(HashMap<String, String> map) {
        map.put("key", String.valueOf(rows.incrementAndGet()));
        map.put("command", "ADD");
    }

    @Override
    String message(BridgeEvent event) {
        return text.message(event);
    }
}
