/*
 * String sequence that percent-encodes its value eagerly in the constructor and returns it without
 * locking, while escaped bytes stay lazily computed by the parent.
 */
package com.soldanor.l.util;

public final class EscapedStringSequence
extends StringSequence {
    public EscapedStringSequence(String value) {
        super(value);
        this.rawBytes = PercentEncoder.encodeString(value);
    }

    @Override
    public byte[] getEscapedBytes() {
        return super.getEscapedBytes();
    }

    @Override
    public byte[] getRawBytes() {
        return this.rawBytes;
    }
}
