package com.soldanor.monitoring;

import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.logback_bridge.BridgeClient;
import com.soldanor.logback_bridge.BridgeEvent;

import java.util.HashMap;

/**
 * Subscription to an item that publishes the server's log messages, one update per message, as
 * the logging back end hands them to the bridge. The extended variant also publishes the thread
 * and the message of the throwable.
 */
abstract class LogSubscription implements BridgeClient {

    final ItemSubscriptionProvider provider;

    final Object itemKey;

    final boolean extended;

    LogSubscription(ItemSubscriptionProvider provider, Object itemKey, boolean extended) {
        this.provider = provider;
        this.itemKey = itemKey;
        this.extended = extended;
    }

    @Override
    public void onLoggingEvent(BridgeEvent event) {
        ItemEventListener listener = ItemSubscriptionProvider.getListener(provider);
        if (listener == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        addRowFields(map);
        map.put("TIMESTAMP", String.valueOf(event.getTimeStamp()));
        map.put("LEVEL", String.valueOf(event.getLevel()));
        map.put("MESSAGE", message(event));
        if (extended) {
            map.put("THREAD", event.getThreadName());
            map.put("THROWABLE", event.getThrowableMessage());
        }
        listener.smartUpdate(itemKey, map, false);
    }

    /** Adds the fields that place the update in a COMMAND mode item; none by default. */
    void addRowFields(HashMap<String, String> map) {
    }

    /** @return the text of the message as this item publishes it. */
    abstract String message(BridgeEvent event);
}
