package com.soldanor.session;

import com.soldanor.session2.buffer.Subscription;

/** Frees a closed session once its close timeout has passed. */
class DelayedClose implements Runnable {
    private final Subscription subscription;
    private final String id;

    DelayedClose(SubscriptionRegistry registry, Subscription subscription, String id) {
        this.subscription = subscription;
        this.id = id;
    }

    @Override
    public void run() {
        subscription.dispose();
        SubscriptionRegistry.log(id, "disposed");
    }
}
