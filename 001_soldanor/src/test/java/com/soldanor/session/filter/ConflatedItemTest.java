/*
 * Tests a ConflatedItem built over a COMMAND-mode subscription whose fields are key and value.
 * Updates reach it in two ways: through the adapter's feed and the ItemRegistry, or by direct
 * handleUpdate calls. Each test then drains the item through prepare and onDispatched and compares
 * the value fields that came out. The last test first switches the logging configuration to DEBUG
 * through Logback.
 */
package com.soldanor.session.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.dispatch.ItemEventBase;
import com.soldanor.dispatch.ItemRegistry;
import com.soldanor.dispatch.ItemUpdate;
import com.soldanor.g.cache.ItemGroup;
import com.soldanor.g.cache.Subscription;
import com.soldanor.init.Logger;
import com.soldanor.l.util.ByteSequence;
import com.soldanor.l.util.NumberSequence;
import com.soldanor.l.util.StringSequence;
import com.soldanor.logback.LogbackManager;
import com.soldanor.session.HandedAdapter;
import com.soldanor.session.OutgoingUpdate;
import com.soldanor.util.SafeString;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A command-mode item's sender: the updates of a key wait conflated to the latest (its value field is told here), in the order of their numbers. */
class ConflatedItemTest {
    /**
     * One adapter per test instance; its name is given both to the Subscription and to the
     * registry subscription, so the feed's updates reach the listener under that name.
     */
    private final HandedAdapter adapter = new HandedAdapter();

    /**
     * Builds a one-item, non-snapshot subscription on the "orders" item with fields key and value,
     * and adds it to a new group before taking its first item. The flag given decides whether the
     * item conflates.
     */
    private ConflatedItem item(boolean conflating) throws Exception {
        Subscription sub = new Subscription(1, "", SafeString.of("COMMAND"), SafeString.of("key value"),
            new String[] {"key", "value"}, SafeString.of("orders"), new String[] {"orders"}, new int[] {0},
            new long[] {0}, null, adapter.name);
        sub.setSnapshot(false);
        new ItemGroup(1, null).addSubscription(sub);
        return new ConflatedItem(sub.getItems()[0], 1, new NumberSequence(1), conflating, false);
    }

    /**
     * Sends while the item reports something dispatchable, each round filling a fresh
     * OutgoingUpdate and confirming it with onDispatched(true). Index 1 of values is the value
     * field because the fields are ordered key, value.
     */
    private static List<String> drain(ConflatedItem item) {
        List<String> sent = new ArrayList<>();
        while (item.isDispatchable()) {
            OutgoingUpdate update = new OutgoingUpdate();
            item.prepare(update);
            item.onDispatched(true);
            sent.add(update.values.get(1).toString());
        }
        return sent;
    }

    /**
     * The anonymous event answers getValue("key") with the given key and any other field name with
     * the given value; the sequence number goes into the ItemUpdate.
     */
    private static ItemUpdate update(long sequence, String key, String value, boolean snapshot) {
        return new ItemUpdate(new ItemEventBase("orders", new String[] {"key", "value"}, snapshot, null) {
            public ByteSequence getValue(String field) {
                return new StringSequence(field.equals("key") ? key : value);
            }
        }, sequence);
    }

    /**
     * Three feed updates touch key A twice and key B once. Draining gives A's latest value a2 and
     * then b1, so A keeps the place its first update took while a2 replaces a1.
     */
    @Test
    void theUpdatesOfAKeyFromTheDataAdapterGoOutConflatedToTheLatest() throws Exception {
        ConflatedItem item = item(true);
        AtomicInteger taken = new AtomicInteger();
        // Counts every update the registry hands on for "orders" from the adapter, so the loop
        // below knows when all three have arrived.
        ItemRegistry.getInstance().subscribe(adapter.name, "orders", (name, values) -> taken.incrementAndGet());
        ItemRegistry.getInstance().subscribe(item.getState().getKey(), item);
        adapter.feed.update("orders", Map.of("key", "A", "value", "a1"), false);
        adapter.feed.update("orders", Map.of("key", "B", "value", "b1"), false);
        adapter.feed.update("orders", Map.of("key", "A", "value", "a2"), false);
        // A five-second deadline lets a lost update fail the assertion below instead of hanging
        // the test.
        long end = System.currentTimeMillis() + 5000;
        while (taken.get() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(List.of("a2", "b1"), drain(item));
        // Removes the item from the shared registry so later tests do not feed it.
        ItemRegistry.getInstance().unsubscribe(item.getState().getKey(), item);
    }

    /**
     * With sync point 5, update 4 is dropped and update 6 is held until 5 arrives; then both go
     * out as "1", "2". A second update numbered 5 ("again") never appears, so a repeated number is
     * not sent.
     */
    @Test
    void updatesGoInTheOrderOfTheirNumbersFromTheStartAndSnapshotsOnlyWhenAsked() throws Exception {
        ConflatedItem list = item(false);
        list.setSyncPoint(5);
        list.activate();
        list.handleUpdate(update(4, "A", "old", false), false, null, null);
        list.handleUpdate(update(6, "A", "2", false), false, null, null);
        assertTrue(drain(list).isEmpty(), "update 6 waits for update 5");
        list.handleUpdate(update(5, "A", "1", false), false, null, null);
        list.handleUpdate(update(5, "A", "again", false), false, null, null);
        assertEquals(List.of("1", "2"), drain(list));
        // Marked as a snapshot on both the event and the call; nothing drains because the item was
        // built with snapshots off.
        list.handleUpdate(update(7, "B", "snap", true), true, null, null);
        assertTrue(drain(list).isEmpty(), "no snapshot was asked for");
    }

    @Test
    void theLastQueuedUpdateGoesOutWithDebugLoggingOn(@TempDir Path dir) throws Exception {
        // Writes a Logback configuration whose root logs at DEBUG and installs it, so the single
        // update below is queued and sent with debug logging active.
        File config = Files.writeString(dir.resolve("logback.xml"), "<configuration><root level='DEBUG'/></configuration>").toFile();
        Logger.configure(new LogbackManager(), config);
        ConflatedItem list = item(false);
        list.setSyncPoint(1);
        list.activate();
        list.handleUpdate(update(1, "A", "1", false), false, null, null);
        assertEquals(List.of("1"), drain(list));
    }
}
