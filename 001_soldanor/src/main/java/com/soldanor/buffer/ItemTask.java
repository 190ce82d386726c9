/*
 * Task that keeps a reference to its SubscribeTask and, when run, only calls finish on its target.
 */
package com.soldanor.buffer;

import com.soldanor.l.util.AbstractTask;

class ItemTask extends AbstractTask {
    final SubscribeTask owner;

    ItemTask(SubscribeTask task, Dispatcher dispatcher) {
        super(dispatcher);
        this.owner = task;
    }

    @Override
    public void execute() {
        getTarget().finish();
    }
}
