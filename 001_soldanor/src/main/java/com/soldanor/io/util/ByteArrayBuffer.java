package com.soldanor.io.util;

import java.io.ByteArrayOutputStream;

/** A growing byte buffer whose backing array can be read without a copy. */
public class ByteArrayBuffer extends ByteArrayOutputStream {

    public ByteArrayBuffer() {
        super();
    }

    public ByteArrayBuffer(int size) {
        super(size);
    }

    /** The backing array; only the first size() bytes are content. */
    public byte[] getBuffer() {
        return buf;
    }
}
