package com.soldanor.jmx;

import com.soldanor.n.ExtendedSnapshotSource;
import com.soldanor.timer.Executor2;

class AdapterSetRate extends ExtendedSnapshotSource
{

    final Executor2 executor;
    final AdapterSet set;

    AdapterSetRate(AdapterSet set, Executor2 executor)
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
