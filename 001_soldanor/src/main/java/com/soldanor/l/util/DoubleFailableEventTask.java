package com.soldanor.l.util;

/**
 * A listener waiting on a DoubleFailableEvent, run once when it completes.
 */
class DoubleFailableEventTask implements Runnable {

    final DoubleFailableEvent owner;
    final DoubleFailableHandler handler;

    DoubleFailableEventTask(DoubleFailableEvent owner, DoubleFailableHandler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void run() {
        DoubleFailableEvent.fireFrom(owner, handler);
    }
}
