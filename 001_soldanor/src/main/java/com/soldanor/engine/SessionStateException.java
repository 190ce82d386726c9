package com.soldanor.engine;

import com.soldanor.buffer.SlotRegistry;
import com.soldanor.protocol.RequestKind;

/** A request the state of its session does not allow (unknown, closed, locked by another open...). */
public class SessionStateException extends Exception {
    private final SlotRegistry cause;

    public SessionStateException(SlotRegistry cause, String detail) {
        super(detail);
        this.cause = cause;
    }

    public String getDetail() {
        return getMessage();
    }

    /** Whether the client may try the request again: the state it met is one to retry. */
    public boolean isRecoverable() {
        return cause != null && cause.request.kind == RequestKind.RETRY;
    }
}
