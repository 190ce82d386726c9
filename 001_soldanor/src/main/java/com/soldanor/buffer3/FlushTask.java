package com.soldanor.buffer3;

import java.util.TimerTask;

/** Writes the message a Flusher holds once its flush interval has passed. */
final class FlushTask extends TimerTask {
    private final Flusher flusher;

    FlushTask(Flusher flusher) {
        this.flusher = flusher;
    }

    @Override
    public void run() {
        Flusher.doFlush(flusher);
    }
}
