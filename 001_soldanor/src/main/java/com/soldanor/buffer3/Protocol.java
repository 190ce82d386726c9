package com.soldanor.buffer3;

import java.util.Timer;

/**
 * Sends the messages of its Flusher through its sender, at most one each flush interval; no interval is
 * configured (-1), so each is written at once. The timer of the flushes is shared.
 */
class Protocol {
    /** Writes a message, header then payload, and tells the callback once it is written. */
    interface Sender {
        void send(byte[] header, int headerLength, byte[] payload, int payloadLength, WriteCallback callback,
            boolean cached, boolean last);
    }

    private static final Timer timer = new Timer("Protocol flushes", true);
    private static final long flushInterval = -1;
    private final Sender sender;
    final Flusher flusher;

    Protocol(Sender sender) {
        this.sender = sender;
        this.flusher = new Flusher(this, null);
    }

    static long getFlushInterval() {
        return flushInterval;
    }

    static Timer getTimer() {
        return timer;
    }

    static Sender getSender(Protocol protocol) {
        return protocol.sender;
    }
}
