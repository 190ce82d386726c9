package com.soldanor.net.nio.scheduling;

/** A snapshot of the write queues: the writes waiting and the longest wait. */
public class WriteQueueStats {
    public final int queueSize;
    public final long queueWait;

    public WriteQueueStats(int queueSize, long queueWait) {
        this.queueSize = queueSize;
        this.queueWait = queueWait;
    }
}
