/*
 * Carries the outcome of a metadata adapter's asynchronous handling of a client message into a
 * Dispatcher. Success marks it done, and a failure is sorted by its exception type into one of
 * three Dispatcher setters.
 */
package com.soldanor.buffer;

import com.soldanor.core.SessionEvent;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.MessageCallback;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.table.internal.ItemFilter;
import com.soldanor.util.ServingFailure;

/** Takes an asynchronous metadata adapter's outcome of a client message into the message's Dispatcher. */
final class ItemCallback implements MessageCallback {
    private final ItemRequestQueue queue;
    private final Dispatcher result;

    ItemCallback(ItemRequestQueue queue, Dispatcher result) {
        this.queue = queue;
        this.result = result;
    }

    public void onDone() {
        result.markDone();
    }

    public void onFailure(Exception cause) {
        if (cause instanceof CreditsException) {
            CreditsException refusal = (CreditsException) cause;
            // A credits refusal keeps its client error code and message, and is tied to the user
            // of the queue's session.
            result.setError(new SessionEvent(ItemRequestQueue.getSession(queue).getUser(), refusal.getMessage(),
                refusal.getClientErrorCode(), refusal.getClientErrorMsg()));
        } else if (cause instanceof NotificationException) {
            result.setNotice(new ServingFailure(cause.toString(), false));
        } else {
            // Any other exception becomes an ItemFilter built from its string form; String.valueOf
            // turns a null cause into the text "null".
            result.setFailure(new ItemFilter(String.valueOf(cause)));
        }
    }
}
