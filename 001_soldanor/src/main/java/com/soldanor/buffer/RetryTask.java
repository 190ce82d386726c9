package com.soldanor.buffer;

/** Looks again, after a pause, for the messages of an unordered sequence that never came. */
final class RetryTask implements Runnable {
    private final ItemRequestQueue queue;
    private final Session3 state;

    RetryTask(ItemRequestQueue queue, Session3 state) {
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
