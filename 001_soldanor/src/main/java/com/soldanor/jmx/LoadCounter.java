/*
 * Reports the count from a PoolMonitor as a snapshot value for a Load. isClosed always returns
 * false, whatever the monitor's state.
 */
package com.soldanor.jmx;

import com.soldanor.core.scheduling.pool.PoolMonitor;
import com.soldanor.n.ExtendedSnapshotSource;

class LoadCounter extends ExtendedSnapshotSource
{

    final PoolMonitor source;
    final Load load;

    LoadCounter(Load load, PoolMonitor monitor)
    {
        super();
        this.load = load;
        source = monitor;
    }

    public long getValue()
    {
        return source.getCount();
    }

    public boolean isClosed()
    {
        return false;
    }
}
