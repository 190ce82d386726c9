package com.soldanor.jmx;

import com.soldanor.n.ExtendedSnapshotSource;
import com.soldanor.timer.Executor2;

abstract class PollingRate extends ExtendedSnapshotSource
{

    private final Executor2 item;

    public PollingRate(Executor2 item)
    {
        this.item = item;
    }

    public final long getValue()
    {
        return extract(item);
    }

    public abstract long extract(Executor2 executor);

    public boolean isClosed()
    {
        return item.isClosed();
    }
}
