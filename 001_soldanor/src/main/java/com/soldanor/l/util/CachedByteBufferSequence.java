/*
 * Decodes the buffer once in the constructor and returns that one array for both escaped and raw
 * bytes, with no lazy check or locking.
 */
package com.soldanor.l.util;

import java.nio.ByteBuffer;

public final class CachedByteBufferSequence
extends ByteBufferSequence {
    public CachedByteBufferSequence(ByteBuffer buffer) {
        super(buffer);
        this.escapedBytes = CachedByteBufferSequence.readBytes(buffer);
    }

    @Override
    public byte[] getEscapedBytes() {
        return this.escapedBytes;
    }

    @Override
    public byte[] getRawBytes() {
        return this.escapedBytes;
    }
}
