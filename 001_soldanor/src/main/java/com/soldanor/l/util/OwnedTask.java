package com.soldanor.l.util;

/**
 * Runs task through BaseEvent.runTask with its owner rather than calling task.run directly.
 */
class OwnedTask implements Runnable {

    final BaseEvent owner;
    final Runnable task;

    OwnedTask(BaseEvent owner, Runnable task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        BaseEvent.runTask(owner, task);
    }

}
