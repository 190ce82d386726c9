package com.soldanor.buffer;

import com.soldanor.timer.Message;
import com.soldanor.util.SafeString;

/**
 * Hands a message of an ordered sequence to the session; once its outcome is in, the next message of the
 * sequence that waits goes the same way (ItemNotifyTask).
 */
final class RequestTask extends Message {
    final ItemRequestQueue cache;
    private final SafeString request;
    private final MessageSequence state;
    private final int offset;
    private final boolean active;
    private final String context;

    RequestTask(ItemRequestQueue cache, SafeString request, MessageSequence state, int offset, boolean active, String context) {
        super(true);
        this.cache = cache;
        this.request = request;
        this.state = state;
        this.offset = offset;
        this.active = active;
        this.context = context;
    }

    static MessageSequence getState(RequestTask task) {
        return task.state;
    }

    @Override
    public void process() {
        Dispatcher result;
        try {
            result = ItemRequestQueue.fetchPageFor(cache, request, state.endpoint, Integer.valueOf(offset), active, context);
        } catch (Exception e) {
            ItemRequestQueue.handleFailureFor(cache, state, e);
            return;
        }
        result.addCallback(new ItemNotifyTask(this, new Dispatcher(context)));
    }
}
