/*
 * Declares what a controller does for one session's buffer. It binds item entries to processors
 * and registers or unregisters keyed ids, with an optional error code. It subscribes, attaches,
 * releases and unsubscribes subscription setups, and handles incoming control commands and
 * notices. It also opens dispatchers toward a target and writes text out. Most operations report
 * failure through checked exceptions, so callers must catch or declare the listed types.
 */
package com.soldanor.session.api;

import com.soldanor.async2.ProcessorHandle2;
import com.soldanor.protocol.ControlCommand;
import com.soldanor.protocol.ControlNotice;
import com.soldanor.subscription.ErrorCode;
import com.soldanor.subscription.KeyNotFoundException;
import com.soldanor.subscription.ProtocolException;
import com.soldanor.subscription.SubscriptionSetup;
import com.soldanor.session.BindContext;
import com.soldanor.session.Binding;
import com.soldanor.session.ItemEntry;
import com.soldanor.session2.ControllerException;
import com.soldanor.buffer.Dispatcher;
import com.soldanor.buffer.Session;
import com.soldanor.session2.buffer.SessionBuffer;
import com.soldanor.g.cache.CacheException;
import com.soldanor.g.cache.ItemGroup;
import com.soldanor.table.internal.AbstractPollingHandler;
import com.soldanor.table.internal.AbstractRequestHandler;
import com.soldanor.table.internal.AbstractStreamHandler;
import com.soldanor.table.internal.TableException;
import com.soldanor.util.ServingFailure;
import com.soldanor.util.SafeString;
import com.soldanor.util.TextBuffer;

public interface SessionController {
    /**
     * Binding can fail on the protocol or because the entry's key is not found; the context
     * travels with the processor.
     */
    Binding bind(ItemEntry entry, ProcessorHandle2 processor, BindContext context) throws ProtocolException, KeyNotFoundException;

    SessionBuffer getBuffer();

    boolean isRunning();

    void register(String key, int id, ErrorCode code);

    /**
     * Same as the three-argument form but with no error code given.
     */
    void register(String key, int id);

    void unregister(String key, int id, ErrorCode code);

    void release(SubscriptionSetup setup) throws ProtocolException;

    /**
     * AbstractPollingHandler appears in a throws clause, so it is a Throwable type that callers
     * must catch or declare.
     */
    void handle(ControlNotice notice) throws ControllerException, AbstractPollingHandler;

    void attach(ItemGroup group, SubscriptionSetup setup, ErrorCode code);

    /**
     * Two ways to get a Dispatcher: by target, name and id, or by target and a boolean flag; both
     * share the same failure types.
     */
    Dispatcher open(SafeString target, String name, int id) throws ControllerException, AbstractStreamHandler, AbstractPollingHandler;

    Dispatcher open(SafeString target, boolean flag) throws ControllerException, AbstractStreamHandler, AbstractPollingHandler;

    /**
     * Carries the widest set of failures in the interface (lookup, cache, serving, controller,
     * table, request and protocol), so callers of unsubscribe must handle all of them.
     */
    void unsubscribe(SubscriptionSetup setup) throws KeyNotFoundException, CacheException, ServingFailure, ControllerException, TableException, AbstractRequestHandler, ProtocolException;

    void subscribe(SubscriptionSetup setup) throws CacheException, ControllerException;

    void handle(ControlCommand command) throws ControllerException, AbstractPollingHandler;

    void report(ErrorCode code);

    void remove(String key);

    void write(TextBuffer buffer);

    /** The session the controller serves. */
    Session getSession();
}
