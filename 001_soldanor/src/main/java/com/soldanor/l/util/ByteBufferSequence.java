/*
 * Wraps a ByteBuffer as a ByteSequence whose bytes come from decoding the buffer with a shared
 * US-ASCII BufferDecoder. Decoding happens once, under the object's lock, on the first call to
 * getEscapedBytes. The raw, value and string forms all reuse that one cached array, so no separate
 * percent-encoding is done.
 */
package com.soldanor.l.util;

import com.soldanor.core.BufferDecoder;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ByteBufferSequence
extends ByteSequence {
    private final ByteBuffer buffer;
    /**
     * Shared by every instance and by the static readBytes helper.
     */
    private static final BufferDecoder codec = new BufferDecoder(StandardCharsets.US_ASCII);
    static final boolean assertionsDisabled = !ByteBufferSequence.class.desiredAssertionStatus();

    public ByteBufferSequence(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    private static byte[] decodeBuffer(ByteBuffer buffer) {
        byte[] bytes = codec.decode(buffer);
        // With assertions enabled, this checks that ValueEscaper.escapeBytes returns the very same
        // array instance for the decoded bytes.
        if (!(assertionsDisabled || ValueEscaper.escapeBytes(bytes) == bytes)) {
            throw new AssertionError();
        }
        return bytes;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ByteSequence)) {
            return false;
        }
        ByteSequence other = (ByteSequence)obj;
        // Buffer-backed sequences use ByteBuffer.equals, which compares remaining content. Other
        // kinds are compared by their raw bytes.
        if (other instanceof ByteBufferSequence) {
            return this.getBuffer().equals(((ByteBufferSequence)other).getBuffer());
        }
        return Arrays.equals(this.getRawBytes(), other.getRawBytes());
    }

    private ByteBuffer getBuffer() {
        return this.buffer;
    }

    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }

    @Override
    public byte[] getEscapedBytes() {
        ByteSequence byteSequence = this;
        synchronized (byteSequence) {
            if (this.escapedBytes == null) {
                this.escapedBytes = ByteBufferSequence.decodeBuffer(this.buffer);
            }
            return this.escapedBytes;
        }
    }

    @Override
    public byte[] getRawBytes() {
        return this.getEscapedBytes();
    }

    @Override
    public boolean isEmpty() {
        // Uses the buffer's remaining count, not the decoded length.
        return this.buffer.remaining() <= 0;
    }

    @Override
    public byte[] getValueBytes() {
        return this.getEscapedBytes();
    }

    @Override
    public String getString() {
        return new String(this.getEscapedBytes(), StandardCharsets.ISO_8859_1);
    }

    /**
     * Package-level entry to the decoder, used by CachedByteBufferSequence to decode eagerly.
     */
    static byte[] readBytes(ByteBuffer buffer) {
        return ByteBufferSequence.decodeBuffer(buffer);
    }
}
