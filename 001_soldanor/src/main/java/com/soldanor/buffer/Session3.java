package com.soldanor.buffer;

import java.util.LinkedList;

/**
 * One message sequence of a session: the progressive of the last message handled, the messages waiting
 * for their turn (SubscriptionState, by progressive), whether a message or a retry is in progress (closing)
 * and whether the message in progress is the next of the sequence (closed).
 */
final class Session3 {
    String endpoint;
    int version;
    boolean closing;
    boolean closed;
    private LinkedList pending;

    Session3(ConstructorTag tag) {
    }

    static LinkedList getPending(Session3 state) {
        return state.pending;
    }

    static LinkedList setPending(Session3 state, LinkedList pending) {
        state.pending = pending;
        return pending;
    }
}
