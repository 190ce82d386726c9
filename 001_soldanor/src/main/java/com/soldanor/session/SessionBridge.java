package com.soldanor.session;

import com.soldanor.buffer.SlotRegistry;
import com.soldanor.session2.buffer.Priority;
import com.soldanor.session2.buffer.StreamStatus;

/** What a session manager drives its stream engine through. */
public interface SessionBridge {
    /** How an engine hands updates on: through its request queue, or directly. */
    enum Mode {
        QUEUED, DIRECT;

        public boolean isDirect() {
            return this == DIRECT;
        }
    }

    Mode getMode();

    void setPolicy(Priority policy);

    StreamStatus getStatus();

    void stop();

    /** Applies an update, estimated to stand for the peer's time estimate (-1: none). */
    void applyUpdate(SlotRegistry update, long estimate);
}
