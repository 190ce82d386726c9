package com.soldanor.l.util;

/**
 * A listener waiting on a FailureOutcome3, run once when it completes.
 */
class FailureOutcome3Delivery implements Runnable {

    final FailureOutcome3 owner;
    final FailureCallback3 handler;

    FailureOutcome3Delivery(FailureOutcome3 owner, FailureCallback3 handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void run() {
        FailureOutcome3.deliverTo(owner, handler);
    }
}
