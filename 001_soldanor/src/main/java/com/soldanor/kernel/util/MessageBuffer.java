package com.soldanor.kernel.util;

import com.soldanor.l.util.ByteSequence;

import java.util.Arrays;

/**
 * Growable byte buffer a packet is written into. Tokens are appended as their bytes; values are
 * appended escaped (backslash-u, so they can not hold the separators) or, for a buffer not escaped,
 * percent-encoded.
 */
public class MessageBuffer {
    private final boolean escaped;
    private byte[] bytes;
    private int length;

    public MessageBuffer(int size, boolean escaped) {
        this.escaped = escaped;
        this.bytes = new byte[Math.max(size, 16)];
    }

    public void append(byte[] b) {
        int needed = length + b.length;
        if (needed > bytes.length)
            bytes = Arrays.copyOf(bytes, Math.max(needed, bytes.length * 2));
        System.arraycopy(b, 0, bytes, length, b.length);
        length = needed;
    }

    public void append(ByteSequence token) {
        append(token.getValueBytes());
    }

    public void append(MessageBuffer other) {
        append(other.toByteArray());
    }

    /** Appends a field value in the form of this buffer: escaped or percent-encoded. */
    public void appendValue(ByteSequence value) {
        append(escaped ? value.getEscapedBytes() : value.getRawBytes());
    }

    public int length() {
        return length;
    }

    public boolean isEmpty() {
        return length == 0;
    }

    public void clear() {
        length = 0;
    }

    /** Drops the storage; the buffer is not to be used afterwards. */
    public void dispose() {
        bytes = null;
        length = 0;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(bytes, length);
    }
}
