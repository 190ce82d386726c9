package com.soldanor.f.buffer;

import com.soldanor.l.util.ByteArraySequence;
import com.soldanor.l.util.ByteSequence;

import java.nio.charset.StandardCharsets;

/**
 * Tokens of the packets {@link PacketEncoder} writes.
 */
final class MessageTokens {
    /** Closes every message of a packet. */
    static final ByteSequence MESSAGE_END = new ByteArraySequence("\r\n".getBytes(StandardCharsets.US_ASCII));

    private MessageTokens() {
    }
}
