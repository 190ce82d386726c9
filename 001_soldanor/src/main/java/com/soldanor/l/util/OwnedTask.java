package com.soldanor.l.util;

/**
 * Runs task through Target2.runTask with its owner rather than calling task.run directly.
 */
class OwnedTask implements Runnable {

    final Target2 owner;
    final Runnable task;

    OwnedTask(Target2 owner, Runnable task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        Target2.runTask(owner, task);
    }

}
