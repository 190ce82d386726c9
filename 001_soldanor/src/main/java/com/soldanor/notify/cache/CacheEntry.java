/*
 * Tracks one key's group of items in a SubscriptionCache, registering itself in the owner's item
 * map on attach and dropping the owner's key mapping once the last item detaches. Creation
 * schedules an expiry that any attach cancels.
 */
package com.soldanor.notify.cache;

import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;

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

        // Delay of 60000 ms: the expiry task runs after 60 seconds unless an attach cancels it
        // first.
        SubscriptionCache.timer(owner).schedule(this.expiryTask, 60000L);
    }

    public void attach(String item)
    {
        // Cancelling a TimerTask that already ran or was cancelled has no effect, so repeated
        // attaches are harmless.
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
        // The entry lock is taken inside the owner lock, so no item attaches between the removal of
        // the last item and that of the key mapping.
        synchronized (owner)
        {
            SubscriptionCache.entriesByItem(owner).remove(item);

            synchronized(this)
            {
                this.keys.remove(item);

                if (this.keys.isEmpty())
                {
                    SubscriptionCache.entriesByKey(owner).remove(key);
                }
            }
        }
    }

    /**
     * Returns the live set, not a copy, so callers see later additions and removals.
     */
    static Set getKeys(CacheEntry entry) {
        return entry.keys;
    }
}
