package com.soldanor.net.channel;

/** A body and the prefix to write before it, waiting for a buffer to be put in. */
class SplitBuffers {

    final byte[] body;

    final int bodyLength;

    final byte[] prefix;

    final int prefixLength;

    SplitBuffers(byte[] body, int bodyLength, byte[] prefix, int prefixLength) {
        this.body = body;
        this.bodyLength = bodyLength;
        this.prefix = prefix;
        this.prefixLength = prefixLength;
    }
}
