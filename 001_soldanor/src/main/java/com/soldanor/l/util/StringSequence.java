/*
 * Wraps a String as a ByteSequence, computing its escaped and percent-encoded bytes on first
 * request and caching them under the object's lock.
 */
package com.soldanor.l.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class StringSequence
extends ByteSequence {
    private final String value;

    public StringSequence(String value) {
        this.value = value;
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
        // Two string sequences compare by text; other kinds compare by percent-encoded bytes.
        if (other instanceof StringSequence) {
            return this.getString().equals(other.getString());
        }
        return Arrays.equals(this.getRawBytes(), other.getRawBytes());
    }

    @Override
    public int hashCode() {
        // Hashes the text directly, matching the string comparison used between string sequences.
        return this.value.hashCode();
    }

    @Override
    public byte[] getEscapedBytes() {
        synchronized (this) {
            if (this.escapedBytes == null) {
                // Passes true to escapeString, unlike the static escape helper.
                this.escapedBytes = ValueEscaper.escapeString(this.value, true);
            }
            return this.escapedBytes;
        }
    }

    @Override
    public byte[] getRawBytes() {
        synchronized (this) {
            if (this.rawBytes == null) {
                this.rawBytes = PercentEncoder.encodeString(this.value);
            }
            return this.rawBytes;
        }
    }

    @Override
    public final boolean isEmpty() {
        // Counts UTF-16 chars, not bytes.
        return this.value.length() == 0;
    }

    @Override
    public byte[] getValueBytes() {
        // Encodes to UTF-8 afresh on each call, giving a new array.
        return this.value.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getString() {
        return this.value;
    }
}
