package com.soldanor.net.nio.scheduling;

import com.soldanor.core.scheduling.pool.PoolMonitor;

/** The NIO selectors that write to the sockets, as the load figures read them. */
public interface SelectorPool extends PoolMonitor {
    WriteQueueStats getWriteQueueStats();

    int getActiveSelectors();
}
