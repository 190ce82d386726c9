package com.soldanor.l.util;

/**
 * A listener waiting on a FailableEvent, run once when it completes.
 */
class FailableEventTask implements Runnable {

    final FailableEvent owner;
    final FailableHandler handler;

    FailableEventTask(FailableEvent owner, FailableHandler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void run() {
        FailableEvent.fireFrom(owner, handler);
    }
}
