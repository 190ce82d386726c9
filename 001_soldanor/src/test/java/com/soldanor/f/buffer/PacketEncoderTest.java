/*
 * Tests PacketEncoder, which writes item updates as text lines into one buffer. encodeUpdate
 * appends a line, commit counts it as a message, hasRoom compares the size against the maximum
 * length, and reset empties everything. item builds an ItemStats whose dispatch methods do
 * nothing, since only its index and its subscription's client number end up in the line.
 */
package com.soldanor.f.buffer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.dispatch.ItemUpdate;
import com.soldanor.g.cache.ItemState;
import com.soldanor.g.cache.ItemStats;
import com.soldanor.g.cache.Subscription;
import com.soldanor.l.util.ByteSequence;
import com.soldanor.l.util.NumberSequence;
import com.soldanor.l.util.StringSequence;
import com.soldanor.session.OutgoingUpdate;
import com.soldanor.session.api.ControlSession;
import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.util.SafeString;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class PacketEncoderTest {

    /** Item at the given position of a subscription the client numbered 7. */
    static ItemStats item(int index) throws Exception {
        // The client's number "7" is the second field of every line this item is written into.
        Subscription sub = new Subscription(1, "7", SafeString.of("MERGE"), SafeString.of("g"), SafeString.of("f"),
                null, null);
        // The "U" sequence starts each line, and index is the item's position, so item(3) writes
        // "U,7,3".
        return new ItemStats(new ItemState("i", null, false, sub), index, new NumberSequence("U")) {
            public void handleUpdate(ItemUpdate update, boolean synchronizing, SubscriptionRequest request,
                    ControlSession session) { }
            public void setThreshold(long startNumber) { }
            public void setSyncPoint(long startNumber) { }
            public void prepare(OutgoingUpdate batch) { }
            public void onDispatched(boolean steady) { }
            public long getSkippedCount() { return 0; }
            public void release() { }
        };
    }

    static ArrayList<ByteSequence> values(ByteSequence... values) {
        return new ArrayList<ByteSequence>(Arrays.asList(values));
    }

    static String text(PacketEncoder encoder) {
        return new String(encoder.getBuffer().toByteArray(), StandardCharsets.US_ASCII);
    }

    @Test
    void writesEachCommittedUpdateAsALineWithItsValuesEscaped() throws Exception {
        PacketEncoder encoder = new PacketEncoder(1000, 100);
        ArrayList<ByteSequence> values = values(new StringSequence("a|b"), new StringSequence("c"));

        // An encoded update counts only once committed: after the second encode the count is still
        // 1.
        encoder.encodeUpdate(item(3), values, false, 0);
        encoder.commit();
        encoder.encodeUpdate(item(4), values, false, 0);
        assertEquals(1, encoder.getMessageCount());

        encoder.commit();
        assertEquals(2, encoder.getMessageCount());
        String line = "|a\\u007Cb|c\r\n";
        assertEquals("U,7,3" + line + "U,7,4" + line, text(encoder));
    }

    @Test
    void roomIsBoundByTheMaxLengthAndResetEmptiesThePacket() throws Exception {
        // Each line "U,7,n|0123456789\r\n" is 5 + 1 + 10 + 2 = 18 bytes. One line fits in 30; with
        // a second one the size is 36, so there is no room.
        PacketEncoder encoder = new PacketEncoder(30, 100);
        ArrayList<ByteSequence> values = values(new StringSequence("0123456789"));

        encoder.encodeUpdate(item(3), values, false, 0);
        assertTrue(encoder.hasRoom());
        encoder.commit();
        encoder.encodeUpdate(item(4), values, false, 0);
        assertFalse(encoder.hasRoom());

        encoder.reset();
        assertTrue(encoder.isEmpty());
        assertEquals(0, encoder.getMessageCount());
    }
}
