/*
 * Logs how a message of a sequence came out, then reports it to the session controller when the
 * client asked for it. Success and failure both arrive through onFailure, with every argument null
 * on success.
 */
package com.soldanor.buffer;

import com.soldanor.core.SessionEvent;
import com.soldanor.lib.util.ErrorHandlerBase;
import com.soldanor.session.api.SessionController;
import com.soldanor.subscription.ErrorCode;
import com.soldanor.table.internal.ItemFilter;
import com.soldanor.util.ServingFailure;

/**
 * Tells the session controller how a message of a sequence came out, when the client asked for it (active):
 * done, or failed (refused or broken in the metadata adapter, or inside the server).
 */
final class ResponseCallback extends ErrorHandlerBase<SessionEvent, ServingFailure, ItemFilter> {
    private final ItemRequestQueue queue;
    private final String context;
    private final String endpoint;
    private final Integer offset;
    private final boolean active;

    ResponseCallback(ItemRequestQueue queue, Dispatcher result, String context, String endpoint, Integer offset, boolean active) {
        super(result);
        this.queue = queue;
        this.context = context;
        this.endpoint = endpoint;
        this.offset = offset;
        this.active = active;
    }

    @Override
    public void onFailure(SessionEvent refusal, ServingFailure failure, ItemFilter adapterFailure, RuntimeException exception, Error error) {
        // Keeps the first non-null exception in the order refusal, failure, adapterFailure,
        // exception. For example, with refusal null and failure set, cause is failure even if
        // exception is also set.
        Exception cause = refusal != null ? refusal : failure != null ? failure : adapterFailure != null ? adapterFailure : exception;
        if (cause != null || error != null) {
            // An Error with no exception beside it is logged by its toString, since it has no
            // cause to take a message from.
            ItemRequestQueue.getLogger().warn(context + " " + ItemRequestQueue.describeFor(queue, endpoint, offset) + ": "
                + (cause != null ? cause.getMessage() : error.toString()));
        }
        // Messages the client did not ask to hear about, or that have no progressive, are only
        // logged.
        if (!active || offset == null) {
            return;
        }
        SessionController controller = ItemRequestQueue.getListener(queue);
        if (cause == null && error == null) {
            controller.register(endpoint, offset.intValue());
        } else {
            // Any failure kind is reported to the client under the single code ADAPTER_ERROR.
            controller.register(endpoint, offset.intValue(), ErrorCode.ADAPTER_ERROR);
        }
    }
}
