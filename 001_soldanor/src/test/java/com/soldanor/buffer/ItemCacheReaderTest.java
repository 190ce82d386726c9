/*
 * Builds a session store for adapter set SET with two data adapters, QUOTES and NEWS, and adds one
 * item sender per adapter to the store's stats index. It then reads them back through
 * ItemCacheReader. sender makes a single-item MERGE subscription for a given adapter, places it in
 * a new ItemGroup and takes its first ItemStats. The adapter sets are installed on the shared
 * SubscriptionBuilder instance and reset to an empty map in finally, so later tests start without
 * them.
 */
package com.soldanor.buffer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.soldanor.dispatch.PrefixedName;
import com.soldanor.g.cache.ItemGroup;
import com.soldanor.g.cache.ItemStats;
import com.soldanor.g.cache.Subscription;
import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.table.internal.AdapterHolder;
import com.soldanor.table.internal.Diagnostics;
import com.soldanor.table.internal.SubscriptionBuilder;
import com.soldanor.util.SafeString;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/** A session's item senders are read back by item and data adapter: names, first and last update times. */
class ItemCacheReaderTest {

    static ItemStats sender(String item, PrefixedName adapter) throws Exception {
        Subscription sub = new Subscription(1, "", SafeString.of("MERGE"), SafeString.of(""), new String[] {""},
            SafeString.of(item), new String[] {item}, new int[] {0}, new long[] {0}, null, adapter);
        // The subscription joins a group before its stats are built; the group itself is not kept.
        new ItemGroup(1, null).addSubscription(sub);
        return sub.buildItemStats()[0];
    }

    @Test
    void readsTheSessionsItemsByDataAdapter() throws Exception {
        PrefixedName quotes = PrefixedName.of("SET", "QUOTES");
        PrefixedName news = PrefixedName.of("SET", "NEWS");
        AdapterHolder set = new AdapterHolder();
        set.addDataAdapter("QUOTES", null, quotes);
        set.addDataAdapter("NEWS", null, news);
        // The store's request returns key "SET", which resolves against this registered set.
        SubscriptionBuilder.getInstance().setAdapterSets(Collections.singletonMap("SET", set), null);
        try {
            CacheStore store = new CacheStore(new SubscriptionRequest() {
                public SafeString getUser() { return SafeString.of("user"); }
                public String getKey() { return "SET"; }
                public Diagnostics getMetadata() { return null; }
                public boolean isRawAllowed() { return true; }
                public String getSessionId() { return "S1"; }
            });
            ItemStats a = sender("item1", quotes);
            ItemStats b = sender("item2", news);
            // item1 gets two updates, so its first time is 1000 and its last is 2000; item2 has a
            // single update at 3000.
            a.markUpdated(1000);
            a.markUpdated(2000);
            b.markUpdated(3000);
            CacheStore.getStatsIndex(store).addItem(a);
            CacheStore.getStatsIndex(store).addItem(b);
            // The store is read through this reader; the second argument is a plain Object.
            ItemCacheReader reader = new ItemCacheReader(store, new Object());

            assertEquals(2, reader.size());
            assertEquals(Arrays.asList("item1"), reader.listItemNames("QUOTES"));
            assertArrayEquals(new long[] {1000}, reader.getFirstTimes("item1", "QUOTES"));
            // A null adapter name still finds item1 and yields its one last time, 2000.
            assertArrayEquals(new long[] {2000}, reader.getLastTimes("item1", null));
            // an item is looked for only under the data adapter named; an unknown one has no items
            assertArrayEquals(new long[0], reader.getFirstTimes("item1", "NEWS"));
            assertEquals(0, reader.listItemNames("NONE").size());
            // A null item name yields an empty array rather than every item's times.
            assertArrayEquals(new long[0], reader.getLastTimes(null, null));
        } finally {
            // Clearing the adapter sets keeps SET from leaking into other tests that use the same
            // singleton.
            SubscriptionBuilder.getInstance().setAdapterSets(Collections.<String, AdapterHolder>emptyMap(), null);
        }
    }
}
