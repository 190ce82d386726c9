package com.soldanor.core;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Reads the remaining bytes of a buffer as text in a charset and gives back that text's bytes, so
 * bytes the charset cannot hold come out as its replacement. The buffer's position is left as it is.
 */
public class BufferDecoder {
    private final Charset charset;

    public BufferDecoder(Charset charset) {
        this.charset = charset;
    }

    public byte[] decode(ByteBuffer buffer) {
        return charset.decode(buffer.duplicate()).toString().getBytes(charset);
    }
}
