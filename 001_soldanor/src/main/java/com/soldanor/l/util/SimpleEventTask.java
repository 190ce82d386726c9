package com.soldanor.l.util;

/**
 * A listener waiting on a SimpleEvent, run once when it completes.
 */
class SimpleEventTask implements Runnable {

    final SimpleEvent owner;
    final ErrorHandler handler;

    SimpleEventTask(SimpleEvent owner, ErrorHandler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void run() {
        SimpleEvent.fireFrom(owner, handler);
    }
}
