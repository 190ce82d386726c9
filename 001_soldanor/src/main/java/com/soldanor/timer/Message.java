package com.soldanor.timer;

/**
 * A task submitted to a worker group. Subclasses override run or process; live tells whether
 * the task must still run when the group is shutting down.
 */
public abstract class Message implements Runnable {

    final boolean live;

    protected Message(boolean live) {
        this.live = live;
    }

    @Override
    public void run() {
        process();
    }

    public void process() {
    }
}
