package com.soldanor.session;

import com.soldanor.core.ProtocolException;

/**
 * A request queued to a session for processing: what it asks, where it came from and who it is answered to.
 * A request found malformed when parsed carries its error instead.
 */
public class ItemEntry {
    public final ItemRequest request;
    /** The context of the client the request came from. */
    public final RequestOrigin origin;
    /** The connection the request came on, as its log lines tell it. */
    public final RequestSource source;
    /** Answers the request; null for a request that expects no answer. */
    public final RequestReporter reporter;
    public final RequestCallback callback;
    public final ProtocolException error;
    /** The session the request is for, once found. */
    ClientState client;

    public ItemEntry(ItemRequest request, RequestOrigin origin, RequestSource source, RequestReporter reporter,
            ProtocolException error) {
        this.request = request;
        this.origin = origin;
        this.source = source;
        this.reporter = reporter;
        this.callback = request.getState();
        this.error = error;
    }
}
