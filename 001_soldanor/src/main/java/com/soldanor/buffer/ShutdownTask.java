package com.soldanor.buffer;

import com.soldanor.registry.internal.TaskQueueException;

/** Queued when a session's subscription manager starts: a session already closed by then is told closed to its adapter. */
final class ShutdownTask implements Action {
    private final MpnSubscriptionManager manager;

    ShutdownTask(MpnSubscriptionManager manager) {
        this.manager = manager;
    }

    public void execute() throws TaskQueueException {
        if (MpnSubscriptionManager.getSubscriptionsOf(manager).isClosed()) {
            MpnSubscriptionManager.runCallbackOf(manager, null);
        }
    }
}
