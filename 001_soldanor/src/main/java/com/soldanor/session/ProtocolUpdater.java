/*
 * Applies an update request's new setup to its client's table. It then reports success in three
 * ways: the reporter's answer, the request callback and the processor handle.
 */
package com.soldanor.session;

import com.soldanor.async2.ProcessorHandle2;
import com.soldanor.subscription.ErrorCode;
import com.soldanor.subscription.KeyNotFoundException;
import com.soldanor.util.ServingFailure;

/** Carries out an update request: the running subscriptions of its groups take their new limits. */
final class ProtocolUpdater {
    private ProtocolUpdater() {
    }

    static void forward(ItemEntry entry, ProcessorHandle2 handle, String clientName) throws KeyNotFoundException {
        try {
            entry.client.getTable().change(entry.request.getSetup());
        } catch (ServingFailure e) {
            // A refused change throws before any success step runs, so the request is neither
            // answered OK nor has its callback completed.
            throw new KeyNotFoundException("Update of session " + clientName + " refused: " + e.getMessage(),
                    ErrorCode.INVALID_SUBSCRIPTION);
        }
        entry.reporter.succeeded(entry.request.getRequestName());
        entry.callback.complete();
        handle.succeed();
    }
}
