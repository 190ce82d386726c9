package com.soldanor.notify.cache;

import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;

/**
 * One cache key and the items attached to it; it expires 60 seconds after creation unless an item
 * attaches first.
 */
class CacheEntry
{
    final SubscriptionCache owner;
    public final String key;
    private final Set<String> keys;
    public boolean expired;
    private TimerTask expiryTask;

    public CacheEntry(SubscriptionCache owner, String key)
    {
        this.owner = owner;
        this.key = key;
        this.keys = new HashSet<String>();

        this.expiryTask = new ExpiryTask(this, owner, key);

        // 60000 ms is 60 seconds, counted from construction.
        SubscriptionCache.timer(owner).schedule(this.expiryTask, 60000L);
    }

    public void attach(String item)
    {
        // Cancelled before the item is added, so a timer that has not yet fired cannot drop an
        // entry that now has items.
        this.expiryTask.cancel();

        synchronized(this)
        {
            this.keys.add(item);
        }

        synchronized (owner)
        {
            SubscriptionCache.entriesByItem(owner).put(item, this);
        }
    }

    public void detach(String item)
    {
        int size;

        // The entry lock and the owner lock are taken one after the other, never nested.
        synchronized(this)
        {
            this.keys.remove(item);
            size = this.keys.size();
        }

        synchronized (owner)
        {
            SubscriptionCache.entriesByItem(owner).remove(item);

            // Removing the last item also drops the key mapping.
            if (size == 0)
            {
                SubscriptionCache.entriesByKey(owner).remove(key);
            }
        }
    }

    static Set getKeys(CacheEntry entry) {
        return entry.keys;
    }
}
