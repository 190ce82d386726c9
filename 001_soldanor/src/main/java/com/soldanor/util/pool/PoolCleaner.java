package com.soldanor.util.pool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Keeps the records of the threads' slots and drops those of the threads that have ended. */
class PoolCleaner {
	private final List<PoolNode> nodes = new ArrayList<PoolNode>();

	static List<PoolNode> getNodes(PoolCleaner owner) {
		return owner.nodes;
	}

	/** Drops the records of threads ended by now, counting them in stats; the caller holds the list's lock. */
	static void purge(PoolCleaner owner, List<PoolNode> nodes, PoolStats stats, long now) {
		for (Iterator<PoolNode> it = nodes.iterator(); it.hasNext();) {
			if (!it.next().thread.isAlive()) {
				it.remove();
				if (stats != null) {
					stats.evictions.incrementAndGet();
				}
			}
		}
	}

	static long currentTime() {
		return System.currentTimeMillis();
	}
}
