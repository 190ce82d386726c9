/*
 * Base for snapshot sources that read one number from a PoolStatistics on every getValue call,
 * through the subclass's extract. They report closed whenever that PoolStatistics does. getValue
 * is final, so a subclass chooses only which figure is read.
 */
package com.soldanor.jmx;

import com.soldanor.n.ExtendedSnapshotSource;
import com.soldanor.timer.PoolStatistics;

abstract class PollingRate extends ExtendedSnapshotSource
{

    private final PoolStatistics item;

    public PollingRate(PoolStatistics item)
    {
        this.item = item;
    }

    public final long getValue()
    {
        return extract(item);
    }

    public abstract long extract(PoolStatistics executor);

    public boolean isClosed()
    {
        return item.isClosed();
    }
}
