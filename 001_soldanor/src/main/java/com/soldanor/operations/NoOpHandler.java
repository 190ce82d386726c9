/*
 * RequestHandler over a SessionBuffer that reports itself not running and silently discards every
 * attach, report, register, unregister, write and remove call. ConnectionFactory.controllerFor
 * creates one for each buffer it is given. bind is the only method that reacts: with assertions
 * enabled it throws AssertionError, otherwise it returns null.
 */
package com.soldanor.operations;

import com.soldanor.async2.ProcessorHandle2;
import com.soldanor.subscription.ErrorCode;
import com.soldanor.subscription.ProtocolException;
import com.soldanor.subscription.SubscriptionSetup;
import com.soldanor.g.cache.ItemGroup;
import com.soldanor.session.BindContext;
import com.soldanor.session.Binding;
import com.soldanor.session.ItemEntry;
import com.soldanor.session.RequestHandler;
import com.soldanor.session2.buffer.SessionBuffer;
import com.soldanor.util.TextBuffer;

class NoOpHandler extends RequestHandler {

    /**
     * Computed once when the class initialises, from ConnectionFactory's assertion status rather
     * than this class's, so bind's behaviour follows the -ea setting that applies to
     * ConnectionFactory.
     */
    static final boolean assertionsDisabled = !ConnectionFactory.class.desiredAssertionStatus();

    final ConnectionFactory owner;


    public NoOpHandler(ConnectionFactory owner, SessionBuffer delegate) {
        super(delegate);

        this.owner = owner;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void attach(ItemGroup group, SubscriptionSetup action, ErrorCode reason) {
        /* IGNORE */
    }

    @Override
    public void report(ErrorCode errorCode) {
        /* IGNORE */
    }

    @Override
    public void register(String status, int realMaxBandwidth) {
        /* IGNORE */
    }

    @Override
    public void register(String payload, int notifyFlag, ErrorCode realMaxBandwidth) {
        /* IGNORE */
    }

    @Override
    public void unregister(String payload, int notifyFlag, ErrorCode realMaxBandwidth) {
        /* IGNORE */
    }

    @Override
    public void write(TextBuffer groupName) {
        /* IGNORE */
    }

    @Override
    public void remove(String realMaxBandwidth) {
        /* IGNORE */
    }

    @Override
    public Binding bind(ItemEntry key, ProcessorHandle2 field, BindContext metadata) throws ProtocolException {
            // not expected to be reached
            if ( ! assertionsDisabled ) throw new AssertionError();

            // With assertions disabled the call falls through here, and the caller receives null
            // instead of a Binding.
            return null;
    }

    private static ProtocolException wrap(ProtocolException exception) {
        return exception;
    }

}
