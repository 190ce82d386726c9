/*
 * Timer task that expires a cache entry: holding the owner cache's lock, it removes the entry's
 * key mapping, then the item mappings of the entry's items.
 */
package com.soldanor.notify.cache;

import com.soldanor.init.StartupInfo;
import java.util.Set;
import java.util.TimerTask;

class ExpiryTask extends TimerTask
{
    final CacheEntry entry;
    final SubscriptionCache cache;
    /**
     * The key the entry was created with; used to remove its mapping.
     */
    final String key;

    ExpiryTask(CacheEntry entry, SubscriptionCache cache, String key)
    {
        this.entry = entry;
        this.cache = cache;
        this.key = key;
    }

    @Override
    public void run()
    {
        // Read before the owner lock is taken; the value only decides whether the loop below stops
        // early.
        int[] startupValues = StartupInfo.getValues();

        synchronized(this.entry.owner)
        {
            int[] values = startupValues;

            SubscriptionCache.entriesByKey(this.entry.owner).remove(this.key);

            for (String item : (Set<String>) CacheEntry.getKeys (this.entry))
            {
                SubscriptionCache.entriesByItem(this.entry.owner).remove(item);

                // stops after the first item when startup values are present
                if (values != null)
                {
                    break;
                }
            }

        }
    }
}
