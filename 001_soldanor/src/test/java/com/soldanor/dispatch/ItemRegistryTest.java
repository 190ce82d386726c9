/*
 * Tests the item dispatch from a data adapter to subscribed senders. Each test instance registers
 * its own Feed in the ItemRegistry singleton, builds subscriptions by hand, and joins their
 * ItemStats senders to the registry by item key. The feed then pushes values, and drain reads what
 * each sender would send. The checks cover one adapter subscription per item shared by all its
 * senders, MERGE, DISTINCT and RAW conflation, snapshots for late senders, unsubscribing when the
 * last sender leaves, EventHub listeners, and frequency limits.
 */
package com.soldanor.dispatch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.soldanor.g.cache.ItemGroup;
import com.soldanor.g.cache.ItemStats;
import com.soldanor.g.cache.Subscription;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.SmartDataProvider;
import com.soldanor.monitoring.SubscriptionState;
import com.soldanor.mpn.registry.EventHub;
import com.soldanor.session.OutgoingUpdate;
import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.table.internal.Diagnostics;
import com.soldanor.util.SafeString;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Updates of a data adapter reach the subscribed sessions through the item dispatch and the senders. */
class ItemRegistryTest {

    /** A data adapter that counts the subscriptions it gets and pushes what the test tells it. */
    static class Feed implements SmartDataProvider {
        ItemEventListener listener;
        /**
         * Only the three-argument subscribe fills this map. push hands the stored handle back to
         * the listener, so the registry can tell which item an event is for.
         */
        final Map<String, Object> handles = new HashMap<>();
        /**
         * Both subscribe overloads record the same text, so tests count how often the adapter was
         * asked for an item, not which overload ran.
         */
        final List<String> calls = new ArrayList<>();

        public void init(Map params, File configDir) {
        }

        public void setListener(ItemEventListener listener) {
            this.listener = listener;
        }

        public void subscribe(String itemName, Object itemHandle, boolean needsIterator) {
            handles.put(itemName, itemHandle);
            calls.add("subscribe " + itemName);
        }

        public void subscribe(String itemName, boolean needsIterator) {
            calls.add("subscribe " + itemName);
        }

        public void unsubscribe(String itemName) {
            calls.add("unsubscribe " + itemName);
        }

        public boolean isSnapshotAvailable(String itemName) {
            // The adapter never offers a snapshot, so the value a late sender gets first has to
            // come from the registry itself.
            return false;
        }

        void push(String item, String price) {
            Map<String, String> event = new HashMap<>();
            event.put("price", price);
            listener.smartUpdate(handles.get(item), event, false);
        }
    }

    private final Feed feed = new Feed();
    /**
     * JUnit makes a new instance for each test, and the nanoTime suffix gives each one a fresh
     * adapter name, so item state left in the singleton registry by one test is not found by
     * another.
     */
    private final PrefixedName adapter = PrefixedName.of("TEST", "FEED" + System.nanoTime());

    ItemRegistryTest() {
        ItemRegistry.getInstance().register(adapter, feed, 0.0);
    }

    /** A session's subscription to one item, its sender joined to the item. */
    private ItemStats subscribe(int id, String mode, int bufferSize) throws Exception {
        return subscribe(id, mode, bufferSize, true);
    }

    private ItemStats subscribe(int id, String mode, int bufferSize, boolean snapshot) throws Exception {
        // One field, "price", and one item, "item1"; bufferSize is that item's buffer size, and
        // the adapter argument routes the item to this test's feed.
        Subscription sub = new Subscription(id, "", SafeString.of(mode), SafeString.of("price"), new String[] {"price"},
                SafeString.of("item1"), new String[] {"item1"}, new int[] {bufferSize}, new long[] {0}, null, adapter);
        sub.setSnapshot(snapshot);
        new ItemGroup(id, null).addSubscription(sub);
        // The sender is built after the subscription joins a group; index 0 is its only item.
        ItemStats sender = sub.buildItemStats()[0];
        // Senders of different subscriptions to the same adapter and item share this key, which is
        // why the adapter is subscribed only once.
        ItemRegistry.getInstance().subscribe(sender.getState().getKey(), sender);
        return sender;
    }

    /** A session whose metadata adapter sets no limits of its own. */
    private static final SubscriptionRequest session = new SubscriptionRequest() {
        public SafeString getUser() {
            return null;
        }

        public String getKey() {
            return "TEST";
        }

        public Diagnostics getMetadata() {
            return new Diagnostics(new SubscriptionState());
        }

        public boolean isRawAllowed() {
            return true;
        }

        public String getSessionId() {
            return "S1";
        }
    };

    private static List<String> drain(ItemStats sender) {
        List<String> sent = new ArrayList<>();
        // Sends one update per pass until the sender has nothing left. Each result is the first
        // value plus " +n" when n earlier values were skipped, so "12 +2" means 12 was sent after
        // 10 and 11 were dropped.
        while (sender.isDispatchable()) {
            OutgoingUpdate update = new OutgoingUpdate();
            sender.prepare(update);
            sender.onDispatched(true);
            sent.add(update.values.get(0) + (update.getSkippedCount() > 0 ? " +" + update.getSkippedCount() : ""));
        }
        return sent;
    }

    @Test
    void itemIsSubscribedOnceAndEachSessionGetsEveryUpdateInOrder() throws Exception {
        ItemStats first = subscribe(1, "DISTINCT", 0);
        ItemStats second = subscribe(2, "DISTINCT", 0);
        feed.push("item1", "10");
        feed.push("item1", "11");
        feed.push("item1", "12");
        // Two senders and three pushes, yet the adapter was asked for item1 only once.
        assertEquals(List.of("subscribe item1"), feed.calls);
        assertEquals(List.of("10", "11", "12"), drain(first));
        assertEquals(List.of("10", "11", "12"), drain(second));
    }

    @Test
    void mergeConflatesBufferSizeBoundsRawLosesNone() throws Exception {
        ItemStats merge = subscribe(1, "MERGE", 0);
        ItemStats distinct = subscribe(2, "DISTINCT", 2);
        ItemStats raw = subscribe(3, "RAW", 0);
        feed.push("item1", "10");
        feed.push("item1", "11");
        feed.push("item1", "12");
        // MERGE with buffer 0 keeps only the latest value ("12 +2"). DISTINCT with buffer 2 holds
        // two values, so 10 gives way to 11 ("11 +1") and then 12 follows. RAW keeps all three
        // even though its buffer size is 0.
        assertEquals(List.of("12 +2"), drain(merge));
        assertEquals(List.of("11 +1", "12"), drain(distinct));
        assertEquals(List.of("10", "11", "12"), drain(raw));
    }

    @Test
    void lateSessionGetsTheSnapshotFirstWhereAsked() throws Exception {
        ItemStats first = subscribe(1, "MERGE", 0);
        feed.push("item1", "10");
        ItemStats late = subscribe(2, "MERGE", 0);
        // The late sender gets the last known value, 10, as a snapshot. The first sender had 10
        // still undrained, so 11 merges over it ("11 +1").
        assertEquals(List.of("10"), drain(late));
        feed.push("item1", "11");
        assertEquals(List.of("11 +1"), drain(first));
        assertEquals(List.of("11"), drain(late));
        ItemStats noSnapshot = subscribe(3, "MERGE", 0, false);
        // With snapshot turned off, nothing is sent, even though 11 is known.
        assertEquals(List.of(), drain(noSnapshot));
    }

    @Test
    void itemIsUnsubscribedWhenTheLastSessionLeaves() throws Exception {
        ItemStats first = subscribe(1, "MERGE", 0);
        ItemStats second = subscribe(2, "MERGE", 0);
        // After the first sender leaves, the adapter is not told, because a second sender still
        // wants item1.
        ItemRegistry.getInstance().unsubscribe(first.getState().getKey(), first);
        assertEquals(List.of("subscribe item1"), feed.calls);
        ItemRegistry.getInstance().unsubscribe(second.getState().getKey(), second);
        assertEquals(List.of("subscribe item1", "unsubscribe item1"), feed.calls);
    }

    @Test
    void notificationHubGetsTheUpdatesOfTheItemsItListensTo() throws Exception {
        EventHub hub = new EventHub();
        // The hub reaches the items through EventHubSource, so adding a listener subscribes the
        // item at the adapter and removing it unsubscribes, as feed.calls shows.
        hub.setSource(new EventHubSource(hub));
        List<Map<String, String>> got = new ArrayList<>();
        EventHub.ItemListener listener = (item, values) -> got.add(values);
        hub.addListener(adapter.prefix, adapter.id, "item1", listener);
        feed.push("item1", "10");
        // The update has to reach the listener before it is removed, because the assertion below
        // finds it in got.
        hub.removeListener(adapter.prefix, adapter.id, "item1", listener);
        assertEquals(List.of(Map.of("price", "10")), got);
        assertEquals(List.of("subscribe item1", "unsubscribe item1"), feed.calls);
    }

    @Test
    void maxFrequencyHoldsTheNextSendAndConflatesMeanwhile() throws Exception {
        Subscription sub = new Subscription(1, "", SafeString.of("MERGE"), SafeString.of("price"), new String[] {"price"},
                SafeString.of("item1"), new String[] {"item1"}, new int[] {0}, new long[] {0}, null, adapter);
        // 2.0 updates a second means at least 1000 / 2 = 500 ms between sends, which is checked
        // below as now + 500.
        sub.setItemFrequency(session, 2.0, null);
        new ItemGroup(1, null).addSubscription(sub);
        ItemStats sender = sub.buildItemStats()[0];
        ItemRegistry.getInstance().subscribe(sender.getState().getKey(), sender);
        feed.push("item1", "10");
        assertEquals(List.of("10"), drain(sender));
        long now = System.currentTimeMillis();
        // After a send, reschedule pushes the next allowed send to now + 500 ms. Values pushed
        // meanwhile merge: 11 is dropped and 12 goes out as "12 +1".
        sender.reschedule(now);
        assertEquals(now + 500, sender.getDueTime());
        feed.push("item1", "11");
        feed.push("item1", "12");
        assertEquals(List.of("12 +1"), drain(sender));
    }
}
