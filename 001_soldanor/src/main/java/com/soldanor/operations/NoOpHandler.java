package com.soldanor.operations;

import com.soldanor.async2.ProcessorHandle2;
import com.soldanor.subscription.ErrorCode;
import com.soldanor.core.ProtocolException;
import com.soldanor.subscription.SubscriptionSetup;
import com.soldanor.server.buffer.Processor;
import com.soldanor.g.cache.ItemGroup;
import com.soldanor.session.ItemEntry;
import com.soldanor.session.RequestHandler;
import com.soldanor.session.RequestMetadata;
import com.soldanor.session.RequestResult;
import com.soldanor.util.TextBuffer;

class NoOpHandler extends RequestHandler {

    static final boolean assertionsDisabled = !ConnectionFactory.class.desiredAssertionStatus();

    final ConnectionFactory owner;


    public NoOpHandler(ConnectionFactory owner, Processor delegate) {
        super(delegate);

        this.owner = owner;
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public void onEvent(ItemGroup group, SubscriptionSetup action, ErrorCode reason) {
        /* IGNORE */
    }

    @Override
    public void onMessage(ErrorCode errorCode) {
        /* IGNORE */
    }

    @Override
    public void onStatus(String status, int realMaxBandwidth) {
        /* IGNORE */
    }

    @Override
    public void onUpdate(String payload, int notifyFlag, ErrorCode realMaxBandwidth) {
        /* IGNORE */
    }

    @Override
    public void onRemove(String payload, int notifyFlag, ErrorCode realMaxBandwidth) {
        /* IGNORE */
    }

    @Override
    public void onNotify(TextBuffer groupName) {
        /* IGNORE */
    }

    @Override
    public void onError(String realMaxBandwidth) {
        /* IGNORE */
    }

    @Override
    public RequestResult handleRequest(ItemEntry key, ProcessorHandle2 field, RequestMetadata metadata) throws ProtocolException {
        try {
            // not expected to be reached
            if ( ! assertionsDisabled ) throw new AssertionError();

            return null;
        } catch (ProtocolException exception) {
            throw wrap(exception);
        }
    }

    private static ProtocolException wrap(ProtocolException exception) {
        return exception;
    }

}
