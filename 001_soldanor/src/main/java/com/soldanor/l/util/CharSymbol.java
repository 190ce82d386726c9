/*
 * Holds one character as a single byte, keeping only its low eight bits, and returns that same
 * one-byte array as its escaped, raw and value bytes, so no escaping is applied; equality and hash
 * go by that byte alone.
 */
package com.soldanor.l.util;

import java.nio.charset.StandardCharsets;

/**
 * A single ASCII character as a byte sequence, in all three encodings the same.
 */
public final class CharSymbol
extends ByteSequence {
    private final byte character;

    public CharSymbol(char character) {
        this.character = (byte) character;
        this.rawBytes = new byte[]{this.character};
    }

    public byte getCharacter() {
        return this.character;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CharSymbol && ((CharSymbol) obj).character == this.character;
    }

    @Override
    public int hashCode() {
        return this.character;
    }

    @Override
    public byte[] getEscapedBytes() {
        return this.rawBytes;
    }

    @Override
    public byte[] getRawBytes() {
        return this.rawBytes;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public byte[] getValueBytes() {
        return this.rawBytes;
    }

    @Override
    public String getString() {
        // Decoding as US-ASCII turns a byte above 127 into the replacement character.
        return new String(this.rawBytes, StandardCharsets.US_ASCII);
    }
}
