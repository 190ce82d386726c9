package com.soldanor.buffer;

import com.soldanor.subscription.SubscriptionRequest;

/**
 * The item senders of one session, as its readers see them: an index of the senders by item, and the session
 * (its adapter set). The session adds and removes the senders in the index under the lock it hands the readers.
 */
public class CacheStore {
    private final ItemIndex statsIndex = new ItemIndex();
    private final SubscriptionRequest context;

    public CacheStore(SubscriptionRequest context) {
        this.context = context;
    }

    static ItemIndex getStatsIndex(CacheStore store) {
        return store.statsIndex;
    }

    static SubscriptionRequest getContext(CacheStore store) {
        return store.context;
    }
}
