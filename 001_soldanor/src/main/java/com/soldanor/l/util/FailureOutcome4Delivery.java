package com.soldanor.l.util;

/**
 * A listener waiting on a FailureOutcome4, run once when it completes.
 */
class FailureOutcome4Delivery implements Runnable {

    final FailureOutcome4 owner;
    final FailureCallback handler;

    FailureOutcome4Delivery(FailureOutcome4 owner, FailureCallback handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void run() {
        FailureOutcome4.deliverTo(owner, handler);
    }
}
