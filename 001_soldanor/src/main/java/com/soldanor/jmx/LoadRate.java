/*
 * Reports the current size of a TimerQueue as a snapshot value for a Load. isClosed always returns
 * false, independent of the queue.
 */
package com.soldanor.jmx;

import com.soldanor.n.ExtendedSnapshotSource;
import com.soldanor.util.timer.TimerQueue;

class LoadRate extends ExtendedSnapshotSource
{

    final TimerQueue source;
    final Load load;

    LoadRate(Load load, TimerQueue source)
    {
        super();
        this.load = load;
        this.source = source;
    }

    public long getValue()
    {
        return source.getSize();
    }

    public boolean isClosed()
    {
        return false;
    }
}
