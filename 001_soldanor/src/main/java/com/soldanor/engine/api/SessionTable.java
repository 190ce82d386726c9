package com.soldanor.engine.api;

import com.soldanor.dispatch.Message;
import com.soldanor.engine.SessionStateException;
import com.soldanor.g.cache.ItemGroup;
import com.soldanor.net.handler.AdapterException;
import com.soldanor.subscription.ErrorCode;
import com.soldanor.subscription.KeyNotFoundException;
import com.soldanor.subscription.SubscriptionSetup;

/** The subscriptions of a client session, and the messages that tell the client of them. */
public interface SessionTable {

    /** Takes note of the item groups a request names before they start; a group already held is refused. */
    void update(SubscriptionSetup setup) throws KeyNotFoundException, SessionStateException;

    /** Registers the started groups of the request as the session's. */
    void register(SubscriptionSetup setup) throws KeyNotFoundException, SessionStateException;

    /** Subscribes the items of the request's groups to their data adapters. */
    void subscribe(SubscriptionSetup setup) throws KeyNotFoundException, SessionStateException, AdapterException;

    /** Ends the subscription of a group. */
    void unsubscribe(ItemGroup group) throws SessionStateException;

    /** Tells the client that the subscription of the group (or, for null, the request) failed. */
    void fail(ItemGroup group, SubscriptionSetup setup, ErrorCode code);

    /** Tells the client that its subscriptions failed as a whole. */
    void fail(ErrorCode code);

    void send(Message message) throws SessionStateException;

    /** Whether groups with a handler of their own can be taken: the session has a stream connection. */
    boolean canHandleItems();
}
