package com.soldanor.jmx;

import com.soldanor.n.LoadCounter;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Statistics of a data adapter, fed by AdapterListener and AdapterEventListener: its starts, its
 * active items, the items with pending activity and the updates per item.
 */
public class DataAdapter {

    /** Count of updates by item name. */
    static final class ItemUpdates {
        private final Map<String, AtomicLong> counts = new ConcurrentHashMap<String, AtomicLong>();

        void add(String item) {
            counts.putIfAbsent(item, new AtomicLong());
        }

        void update(String item) {
            AtomicLong count = counts.get(item);
            if (count != null) {
                count.incrementAndGet();
            }
        }
    }

    private final Set<String> itemActivity = ConcurrentHashMap.newKeySet();
    private final ItemUpdates itemUpdates = new ItemUpdates();
    private final LoadCounter activeItems = new LoadCounter("activeItems");
    private final Counter startCounter = new Counter();

    static Set<String> getItemActivity(DataAdapter a) { return a.itemActivity; }
    static ItemUpdates getItemUpdates(DataAdapter a) { return a.itemUpdates; }
    static LoadCounter getActiveItems(DataAdapter a) { return a.activeItems; }
    static Counter getStartCounter(DataAdapter a) { return a.startCounter; }
}
