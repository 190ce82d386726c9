package com.soldanor.transport.ssl;

import java.io.IOException;
import java.nio.ByteBuffer;

/** Gives a TLS channel its buffers, and larger ones when the TLS session needs them. */
public interface BufferAllocator {

    /** A buffer to read network bytes into (ready to be filled). */
    ByteBuffer allocateNetInBuffer(int size) throws IOException;

    /** A buffer for the network bytes to write (empty, ready to be drained). */
    ByteBuffer allocateNetOutBuffer(int size) throws IOException;

    /** A buffer to unwrap application bytes into (ready to be filled). */
    ByteBuffer allocateAppInBuffer(int size) throws IOException;

    /** A larger buffer holding what the given one holds. */
    ByteBuffer enlargeAppInBuffer(ByteBuffer buffer, int size) throws IOException;

    ByteBuffer enlargeNetInBuffer(ByteBuffer buffer, int size) throws IOException;
}
