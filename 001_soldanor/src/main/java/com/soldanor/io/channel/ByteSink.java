package com.soldanor.io.channel;

/** Takes bytes to write to a connection. */
public interface ByteSink {

    /**
     * Writes the bytes from the offset on; returns true when they were written at
     * once, false when the callback will tell how the write came out.
     */
    boolean write(byte[] bytes, int offset, IoCallback callback);
}
