package com.soldanor.session2;

import com.soldanor.buffer.SlotRegistry;

/** A session that cannot be had: unknown, not of this server, closed or expired, as its cause tells. */
public class SessionException extends Exception {
    private final SlotRegistry cause;

    public SessionException(SlotRegistry cause, String message) {
        super(message);
        this.cause = cause;
    }

    public SessionException(SlotRegistry cause, String message, String details) {
        super(message + (details == null ? "" : details));
        this.cause = cause;
    }

    /** Why the session cannot be had. */
    public SlotRegistry getSlot() {
        return cause;
    }
}
