package com.soldanor.buffer;

/** Looks again, after a pause, for the messages of an unordered sequence that never came. */
final class RetryTask implements Runnable {
    private final ItemRequestQueue queue;
    private final MessageSequence state;

    RetryTask(ItemRequestQueue queue, MessageSequence state) {
        this.queue = queue;
        this.state = state;
    }

    public void run() {
        synchronized (queue) {
            state.closing = false;
            ItemRequestQueue.scheduleRetryFor(queue, state);
        }
    }
}
