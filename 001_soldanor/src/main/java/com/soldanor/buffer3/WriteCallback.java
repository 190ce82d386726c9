package com.soldanor.buffer3;

/** Told by a Protocol's sender that a Flusher's message is written: the Flusher may write the next one. */
final class WriteCallback {
    private final Flusher flusher;

    WriteCallback(Flusher flusher) {
        this.flusher = flusher;
    }

    void onWritten() {
        Flusher.doTimeout(flusher);
    }
}
