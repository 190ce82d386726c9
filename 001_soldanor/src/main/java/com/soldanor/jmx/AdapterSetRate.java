/*
 * Reads the same figure as AdapterSetCounter: the executor's queued count. It reports closed
 * whenever the PoolStatistics it polls is closed.
 */
package com.soldanor.jmx;

import com.soldanor.n.ExtendedSnapshotSource;
import com.soldanor.timer.PoolStatistics;

class AdapterSetRate extends ExtendedSnapshotSource
{

    final PoolStatistics executor;
    final AdapterSet set;

    AdapterSetRate(AdapterSet set, PoolStatistics executor)
    {
        super();
        this.set = set;
        this.executor = executor;
    }

    public long getValue()
    {
        return executor.getQueued();
    }

    public boolean isClosed()
    {
        return executor.isClosed();
    }
}
