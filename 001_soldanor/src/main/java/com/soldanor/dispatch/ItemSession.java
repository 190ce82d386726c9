package com.soldanor.dispatch;

import com.soldanor.g.cache.ItemState;
import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.table.internal.AbstractRecoveryHandler;
import com.soldanor.table.internal.AbstractRequestHandler;
import com.soldanor.table.internal.AbstractSubscriptionHandler;
import com.soldanor.table.internal.ItemFilter;

/**
 * A session's hold on an item, as the item's side sees it: the item's state and its updates and removal,
 * the subscription of the session to it, and the hold's end (closed), which connect waits for.
 */
public interface ItemSession {
    ItemState getConnection();

    void updateItem(long time, Object newValue);

    void removeItem(long time);

    void subscribe(SubscriptionRequest request) throws ItemFilter, AbstractSubscriptionHandler;

    void reset();

    boolean isReady();

    void flush();

    void close();

    boolean isBusy();

    void connect() throws AbstractRequestHandler, AbstractRecoveryHandler;

    String describe();
}
