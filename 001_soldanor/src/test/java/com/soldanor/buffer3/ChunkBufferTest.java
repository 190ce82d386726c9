/*
 * Appends ten 100,000-byte strings and one 10-byte string, discards the first million bytes, and
 * checks that the next chunk read holds the 10 remaining bytes in a 1000-byte array.
 */
package com.soldanor.buffer3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ChunkBufferTest {

    @Test
    void aSmallAppendAfterManyLargeOnesTakesABufferOfAtMostTheMaximumSize() {
        ChunkBuffer buffer = new ChunkBuffer();
        for (int i = 0; i < 10; i++) {
            buffer.append(new ByteString(new byte[100_000], null));
        }
        buffer.append(new ByteString(new byte[10], null));
        buffer.discard(1_000_000);
        ByteWindow chunk = buffer.readChunk(1);
        assertEquals(10, chunk.remaining());
        assertEquals(1000, chunk.getData().length);
    }
}
