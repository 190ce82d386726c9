package com.soldanor.net.channel;

import java.util.Arrays;

/** Bytes still to be written on a connection, kept until the connection takes them. */
class PendingChunk {

    private byte[] data;

    private int length;

    PendingChunk(byte[] data, int length) {
        this.data = Arrays.copyOf(data, length);
        this.length = length;
    }

    void append(byte[] more, int count) {
        if (length + count > data.length) {
            data = Arrays.copyOf(data, Math.max(length + count, data.length * 2));
        }
        System.arraycopy(more, 0, data, length, count);
        length += count;
    }

    byte[] toBytes() {
        return Arrays.copyOf(data, length);
    }
}
