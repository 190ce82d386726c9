package com.soldanor.timer;

/** The handle pool of a worker group that belongs to a throttled session. */
class BoundMonitor extends HandlePool {

    final WorkerGroup group;

    BoundMonitor(WorkerGroup group) {
        this.group = group;
    }
}
