/*
 * Checks the queue that holds command-mode updates by key. In conflating mode a key's newer update
 * replaces the queued one; in list mode every update is kept in order. A key can also be given a
 * next sending time, and polling at an earlier time skips it. Updates are built with the key and
 * value as their two fields, and a helper polls a queue at a fixed time until it returns null.
 */
package com.soldanor.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.soldanor.dispatch.ItemEventBase;
import com.soldanor.dispatch.ItemUpdate;
import com.soldanor.l.util.ByteSequence;
import com.soldanor.l.util.StringSequence;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Command-mode updates queued by key: conflated or kept in order, and held back by a key's next sending time. */
class ConflationQueueTest {
    /**
     * Gives each update a rising number, starting at 1.
     */
    private long seq;

    private ItemUpdate update(String key, String value) {
        // The event answers the field "key" with the key and any other field with the value.
        return new ItemUpdate(new ItemEventBase("item", new String[] {"key", "value"}, false, null) {
            public ByteSequence getValue(String field) {
                return new StringSequence(field.equals("key") ? key : value);
            }
        }, ++seq);
    }

    private static List<String> drain(ConflationQueue queue, long now) {
        List<String> sent = new ArrayList<>();
        // Polls at the same time until nothing is due, so held-back keys stay queued.
        for (ItemUpdate u = queue.poll(now); u != null; u = queue.poll(now)) {
            sent.add(u.getValue("key") + "=" + u.getValue("value"));
        }
        return sent;
    }

    @Test
    void conflatingKeepsTheLatestPerKeyListKeepsAllInOrder() {
        ConflationQueue conflating = new ConflationQueue(true);
        ConflationQueue list = new ConflationQueue(false);
        for (ConflationQueue q : List.of(conflating, list)) {
            q.submit(update("A", "1"));
            q.submit(update("B", "1"));
            q.submit(update("A", "2"));
        }
        // Conflating keeps A and B, with A's second update in place of its first; the list keeps
        // all three.
        assertEquals(2, conflating.size());
        assertEquals(3, list.size());
        // The conflated A keeps its first place ahead of B but carries the value 2.
        assertEquals(List.of("A=2", "B=1"), drain(conflating, 0));
        assertEquals(List.of("A=1", "B=1", "A=2"), drain(list, 0));
        assertEquals(0, conflating.size());
    }

    @Test
    void aKeyWaitsForItsNextSendingTime() {
        ConflationQueue queue = new ConflationQueue(true);
        // Key A may not be sent before time 100.
        queue.update("A", 100);
        queue.submit(update("A", "1"));
        queue.submit(update("B", "1"));
        // At time 50 only B is due; A stays, and the queue's minimum sequence is A's sending time,
        // 100.
        assertEquals(List.of("B=1"), drain(queue, 50));
        assertEquals(100, queue.getMinimumSequence());
        // At 99, A is still not due, and it comes out only at 100.
        assertNull(queue.peek(99));
        assertEquals(List.of("A=1"), drain(queue, 100));
    }

    @Test
    void raisingTheEarliestKeysSendingTimeRaisesTheMinimum() {
        ConflationQueue queue = new ConflationQueue(true);
        queue.update("A", 100);
        queue.submit(update("A", "1"));
        assertEquals(100, queue.getMinimumSequence());
        // Moving the only held key from 100 to 200 moves the minimum to 200 as well.
        queue.update("A", 200);
        assertEquals(200, queue.getMinimumSequence());
    }
}
