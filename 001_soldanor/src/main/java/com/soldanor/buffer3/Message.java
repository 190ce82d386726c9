package com.soldanor.buffer3;

/** A message a Flusher writes: its payload, and a header that holds the payload's signature (Signer). */
final class Message {
    private final byte[] header = new byte[Signer.LENGTH];
    private final byte[] payload;

    Message(byte[] payload, boolean shared) {
        this.payload = shared ? payload : payload.clone();
    }

    byte[] getHeader() {
        return header;
    }

    byte[] getPayload() {
        return payload;
    }
}
