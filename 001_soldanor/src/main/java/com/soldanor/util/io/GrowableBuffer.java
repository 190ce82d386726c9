package com.soldanor.util.io;

import java.io.ByteArrayOutputStream;

/** A byte buffer that grows as bytes are written to it, starting at the size given. */
public class GrowableBuffer extends ByteArrayOutputStream {
    public GrowableBuffer(int size) {
        super(Math.max(size, 0));
    }
}
