package com.soldanor.jmx;

import com.soldanor.n.ExtendedSnapshotSource;
import com.soldanor.timer.Executor2;

class AdapterSetCounter extends ExtendedSnapshotSource
{

    final Executor2 executor;
    final AdapterSet set;

    AdapterSetCounter(AdapterSet set, Executor2 executor)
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
