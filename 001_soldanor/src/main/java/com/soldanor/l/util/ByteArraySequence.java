/*
 * Wraps a byte array as a ByteSequence. Its escaped and percent-encoded forms are computed on the
 * first request and then cached in the inherited fields, under the object's lock.
 */
package com.soldanor.l.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ByteArraySequence
extends ByteSequence {
    /**
     * Held by reference, so getValueBytes hands out this same array rather than a copy.
     */
    private final byte[] array;

    public ByteArraySequence(byte[] array) {
        this.array = array;
    }

    @Override
    public boolean equals(Object obj) {
        ByteSequence other;
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ByteSequence)) {
            return false;
        }
        other = (ByteSequence)obj;
        // Two array-backed sequences compare by their underlying bytes. Any other ByteSequence is
        // compared by percent-encoded form, which computes and caches the raw bytes of both sides.
        if (other instanceof ByteArraySequence) {
            return Arrays.equals(this.getValueBytes(), other.getValueBytes());
        }
        return Arrays.equals(this.getRawBytes(), other.getRawBytes());
    }

    @Override
    public int hashCode() {
        // Hashes the ISO-8859-1 string of the array, so sequences with equal bytes hash alike.
        return this.toString().hashCode();
    }

    @Override
    public byte[] getEscapedBytes() {
        // The lock makes the null check and the fill a single step, so concurrent callers compute
        // the escaped bytes once and all see the same array.
        synchronized (this) {
            if (this.escapedBytes == null) {
                this.escapedBytes = ValueEscaper.escapeBytes(this.array);
            }
            return this.escapedBytes;
        }
    }

    @Override
    public byte[] getRawBytes() {
        synchronized (this) {
            if (this.rawBytes == null) {
                this.rawBytes = PercentEncoder.encodeBytes(this.array);
            }
            return this.rawBytes;
        }
    }

    @Override
    public final boolean isEmpty() {
        return this.array.length == 0;
    }

    @Override
    public byte[] getValueBytes() {
        return this.array;
    }

    @Override
    public String getString() {
        return new String(this.array, StandardCharsets.ISO_8859_1);
    }
}
