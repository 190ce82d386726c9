package com.soldanor.dispatch;

import java.nio.charset.StandardCharsets;

/** A message queued to be sent on a session's stream connection. */
public class Message {
    private final byte[] bytes;

    public Message(String text) {
        this.bytes = text.getBytes(StandardCharsets.UTF_8);
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public String toString() {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
