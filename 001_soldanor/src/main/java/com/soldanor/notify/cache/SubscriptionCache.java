package com.soldanor.notify.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * The keys (device ids) the cache data adapter serves, each with the items subscribed to it; a key
 * nobody subscribes to within 60 seconds of its opening expires (see CacheEntry).
 */
class SubscriptionCache
{
    private final Timer timer = new Timer("Cache expiry", true);
    private final Map<String, CacheEntry> entriesByKey = new HashMap<String, CacheEntry>();
    private final Map<String, CacheEntry> entriesByItem = new HashMap<String, CacheEntry>();

    /** The key's entry, opened now when it has none. */
    synchronized CacheEntry open(String key)
    {
        CacheEntry entry = entriesByKey.get(key);
        if (entry == null)
        {
            entry = new CacheEntry(this, key);
            entriesByKey.put(key, entry);
        }
        return entry;
    }

    synchronized CacheEntry getByKey(String key)
    {
        return entriesByKey.get(key);
    }

    synchronized CacheEntry getByItem(String item)
    {
        return entriesByItem.get(item);
    }

    static Timer timer(SubscriptionCache cache)
    {
        return cache.timer;
    }

    static Map<String, CacheEntry> entriesByKey(SubscriptionCache cache)
    {
        return cache.entriesByKey;
    }

    static Map<String, CacheEntry> entriesByItem(SubscriptionCache cache)
    {
        return cache.entriesByItem;
    }
}
