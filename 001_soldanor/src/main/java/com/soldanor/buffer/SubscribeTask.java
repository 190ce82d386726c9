/*
 * Hands a message that waits for no other message to the session as soon as the task runs. The
 * page is fetched with the sequence's endpoint, which also serves as the context, and its result
 * completes the task's own Dispatcher.
 */
package com.soldanor.buffer;

import com.soldanor.timer.Message;
import com.soldanor.util.SafeString;

/** Hands a message that waits for no other to the session at once; its outcome completes the task's own. */
final class SubscribeTask extends Message {
    private final ItemRequestQueue queue;
    private final SafeString request;
    private final MessageSequence state;
    private final Integer offset;
    private final boolean active;

    SubscribeTask(ItemRequestQueue queue, boolean live, SafeString request, MessageSequence state, Integer offset, boolean active) {
        super(live);
        this.queue = queue;
        this.request = request;
        this.state = state;
        this.offset = offset;
        this.active = active;
    }

    @Override
    public void process() {
        // The task's own outcome, keyed by the endpoint; the two callbacks below share it.
        Dispatcher done = new Dispatcher(state.endpoint);
        try {
            Dispatcher result = ItemRequestQueue.fetchPageFor(queue, request, state.endpoint, offset, active, state.endpoint);
            result.addCallback(new ItemTask(this, done));
            // Both callbacks receive the same result and the same done, and ItemTask is registered
            // first.
            result.addCallback(new ErrorHandler(this, done));
        } catch (Exception e) {
            // When fetching throws, the failure is only logged, and no callback is attached to
            // done.
            ItemRequestQueue.getLogger().error("Message " + ItemRequestQueue.describeFor(queue, state.endpoint, offset)
                + " not handled", e);
        }
    }
}
