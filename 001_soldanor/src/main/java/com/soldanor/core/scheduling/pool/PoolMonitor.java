package com.soldanor.core.scheduling.pool;

/** A pool whose current count the load figures read. */
public interface PoolMonitor {
    long getCount();
}
