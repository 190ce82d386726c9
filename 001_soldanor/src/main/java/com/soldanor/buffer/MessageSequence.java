package com.soldanor.buffer;

import java.util.LinkedList;

/**
 * One message sequence of a session: the progressive of the last message handled, the messages waiting
 * for their turn (SubscriptionState, by progressive), whether a message or a retry is in progress (closing)
 * and whether the message in progress is the next of the sequence (closed).
 */
final class MessageSequence {
    String endpoint;
    int version;
    boolean closing;
    boolean closed;
    private LinkedList pending;

    MessageSequence(ConstructorTag tag) {
    }

    static LinkedList getPending(MessageSequence state) {
        return state.pending;
    }

    static LinkedList setPending(MessageSequence state, LinkedList pending) {
        state.pending = pending;
        return pending;
    }
}
