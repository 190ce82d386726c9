/*
 * Action that hands its Runnable and owning MpnSubscriptionManager to
 * MpnSubscriptionManager.runCallbackOf, which decides how the callback runs; any
 * AbstractPollingHandler thrown there passes out of execute.
 */
package com.soldanor.buffer;

import com.soldanor.table.internal.AbstractPollingHandler;

class RunnableAction implements Action {
    final Runnable task;
    final MpnSubscriptionManager owner;

    RunnableAction(MpnSubscriptionManager manager, Runnable runnable) {
        this.owner = manager;
        this.task = runnable;
    }

    @Override
    public void execute() throws AbstractPollingHandler {
        MpnSubscriptionManager.runCallbackOf(this.owner, this.task);
    }
}
