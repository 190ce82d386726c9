package com.soldanor.dispatch;

import com.soldanor.g.cache.ItemKey;
import com.soldanor.g.cache.ItemStats;
import com.soldanor.interfaces.data.DataProvider;
import com.soldanor.interfaces.metadata.Mode;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The data adapters of the server by full name, and the items the sessions are subscribed to: each item is
 * subscribed to its data adapter once, however many sessions ask for it.
 */
public final class ItemRegistry {
    private static final ItemRegistry instance = new ItemRegistry();

    private final Map<PrefixedName, DataAdapterDispatcher> adapters = new ConcurrentHashMap<>();

    private ItemRegistry() {
    }

    public static ItemRegistry getInstance() {
        return instance;
    }

    /**
     * Joins a data adapter: from now on it gets subscriptions and its updates reach the sessions.
     *
     * @param maxFrequency the most updates per second the data adapter sends for an item; 0 for no limit
     */
    public void register(PrefixedName name, DataProvider provider, double maxFrequency) {
        adapters.put(name, new DataAdapterDispatcher(name.toString(), provider, maxFrequency));
    }

    /** Subscribes a session's sender to an item; the data adapter is asked for the item only the first time. */
    public void subscribe(ItemKey key, ItemStats sender) throws Exception {
        DataAdapterDispatcher dispatcher = dispatcherOf(key.type);
        synchronized (dispatcher) {
            dispatcher.acquire(key.name).addSender(sender);
        }
    }

    /** Takes a session's sender off an item; the data adapter unsubscribes it when the last one leaves. */
    public void unsubscribe(ItemKey key, ItemStats sender) throws Exception {
        DataAdapterDispatcher dispatcher = dispatcherOf(key.type);
        synchronized (dispatcher) {
            ItemHandler handler = dispatcher.lookupItem(key.name);
            if (handler != null && handler.removeSender(sender)) {
                dispatcher.release(handler);
            }
        }
    }

    /** Joins a feed to an item, subscribing it to the data adapter if nobody had it yet. */
    public void subscribe(PrefixedName adapter, String itemName, BiConsumer<String, Map<String, String>> feed)
            throws Exception {
        DataAdapterDispatcher dispatcher = dispatcherOf(adapter);
        synchronized (dispatcher) {
            dispatcher.acquire(itemName).addFeed(feed);
        }
    }

    /** Takes a feed off an item; the data adapter unsubscribes it when nothing is left on it. */
    public void unsubscribe(PrefixedName adapter, String itemName, BiConsumer<String, Map<String, String>> feed)
            throws Exception {
        DataAdapterDispatcher dispatcher = dispatcherOf(adapter);
        synchronized (dispatcher) {
            ItemHandler handler = dispatcher.lookupItem(itemName);
            if (handler != null && handler.removeFeed(feed)) {
                dispatcher.release(handler);
            }
        }
    }

    /** Any mode is served for the items of a data adapter the server holds. */
    public boolean supportsMode(String itemName, PrefixedName adapter, Mode mode) {
        return isRegistered(adapter);
    }

    public boolean isRegistered(PrefixedName adapter) {
        return adapters.containsKey(adapter);
    }

    /** The most updates per second the data adapter sends for an item; 0 for no limit. */
    public double getSourceFrequency(String itemName, PrefixedName adapter) {
        DataAdapterDispatcher dispatcher = adapters.get(adapter);
        return dispatcher == null ? 0.0 : dispatcher.getMaxFrequency();
    }

    private DataAdapterDispatcher dispatcherOf(PrefixedName adapter) {
        DataAdapterDispatcher dispatcher = adapters.get(adapter);
        if (dispatcher == null) {
            throw new IllegalArgumentException("No data adapter " + adapter);
        }
        return dispatcher;
    }
}
