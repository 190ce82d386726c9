/*
 * Array sequence whose percent-encoded bytes are computed eagerly in the constructor and returned
 * without locking, while escaped bytes stay lazy in the parent.
 */
package com.soldanor.l.util;

public final class EscapedByteArraySequence
extends ByteArraySequence {
    public EscapedByteArraySequence(byte[] array) {
        super(array);
        this.rawBytes = PercentEncoder.encodeBytes(array);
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
