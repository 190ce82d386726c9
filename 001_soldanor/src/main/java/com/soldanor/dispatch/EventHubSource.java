/*
 * Links the event hub to the item registry. subscribe builds a feed that publishes each update
 * under the adapter's prefix and id, keeps it by adapter and item, and joins it to the registry's
 * item. unsubscribe takes that same feed back off. Registry failures are logged, not thrown.
 */
package com.soldanor.dispatch;

import com.soldanor.mpn.registry.EventHub;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Feeds the push notifications: the items the event hub listens to are subscribed from their data adapters,
 * and each update of theirs is published to the hub with the item's current values.
 */
public class EventHubSource implements EventHub.ItemSource {
    private final EventHub hub;
    /**
     * Keyed by List.of(adapter, item), which compares by contents; List.of rejects null, so
     * neither may be null.
     */
    private final Map<List<Object>, BiConsumer<String, Map<String, String>>> feeds = new HashMap<>();

    public EventHubSource(EventHub hub) {
        this.hub = hub;
    }

    @Override
    public void subscribe(PrefixedName adapter, String item) {
        BiConsumer<String, Map<String, String>> feed = (name, values) -> hub.publish(adapter.prefix, adapter.id, name, values);
        synchronized (feeds) {
            feeds.put(List.of(adapter, item), feed);
        }
        try {
            ItemRegistry.getInstance().subscribe(adapter, item, feed);
        } catch (Exception e) {
            AbstractItemDispatcher.getDebugLog().warn("Item " + item + " of " + adapter + " not subscribed for notifications", e);
        }
    }

    @Override
    public void unsubscribe(PrefixedName adapter, String item) {
        BiConsumer<String, Map<String, String>> feed;
        synchronized (feeds) {
            // The stored feed object itself must be handed back, since ItemHandler.removeFeed
            // matches by equals, which for a lambda is identity.
            feed = feeds.remove(List.of(adapter, item));
        }
        // Null when the pair was never subscribed or is already gone, so a repeated unsubscribe
        // does nothing.
        if (feed == null) {
            return;
        }
        try {
            ItemRegistry.getInstance().unsubscribe(adapter, item, feed);
        } catch (Exception e) {
            AbstractItemDispatcher.getDebugLog().warn("Item " + item + " of " + adapter + " not unsubscribed for notifications", e);
        }
    }
}
