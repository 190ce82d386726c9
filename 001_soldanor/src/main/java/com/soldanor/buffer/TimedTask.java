package com.soldanor.buffer;

/**
 * Wakes a sequence whose next message is missing, once the first message waiting may have expired: unless a
 * message is in progress (it goes on by itself), the next one due is handed to the session.
 */
final class TimedTask implements Runnable {
    private final ItemRequestQueue queue;
    private final MessageSequence state;

    TimedTask(ItemRequestQueue queue, MessageSequence state) {
        this.queue = queue;
        this.state = state;
    }

    public void run() {
        synchronized (queue) {
            if (state.closing) {
                return;
            }
            state.closing = true;
        }
        SubscriptionState next = ItemRequestQueue.pollNextFor(queue, state);
        if (next != null) {
            ItemRequestQueue.getDispatcher(queue).submit(new RequestTask(queue, SubscriptionState.getRequest(next), state,
                SubscriptionState.getCount(next), SubscriptionState.isActive(next), state.endpoint));
        }
    }
}
