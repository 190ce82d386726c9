/*
 * Adds up the values of registered snapshot sources and takes the largest of them. Each read first
 * drops the sources that report closed, so a closed source stays in the list, and is counted by
 * size, until the next getTotal or getMax.
 */
package com.soldanor.stats;

import com.soldanor.n.SnapshotSource;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Total and maximum over a set of gauges; gauges whose source is closed are dropped when read.
 */
public final class SourceAggregator {

    private final CopyOnWriteArrayList<SnapshotSource> sources = new CopyOnWriteArrayList<SnapshotSource>();

    public void add(SnapshotSource source) {
        sources.add(source);
    }

    public int size() {
        return sources.size();
    }

    public long getTotal() {
        long total = 0;
        for (SnapshotSource s : open()) {
            total += s.getValue();
        }
        return total;
    }

    public long getMax() {
        // Starts at 0, so with no open source, or with only negative values, the maximum is 0.
        long max = 0;
        for (SnapshotSource s : open()) {
            max = Math.max(max, s.getValue());
        }
        return max;
    }

    private Iterable<SnapshotSource> open() {
        for (Iterator<SnapshotSource> it = sources.iterator(); it.hasNext();) {
            SnapshotSource s = it.next();
            if (s.isClosed()) {
                sources.remove(s);
            }
        }
        return sources;
    }
}
