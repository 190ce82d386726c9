/*
 * Timer task that, on each run, locks the owner's node collection and purges it against one stats
 * entry using the current time.
 */
package com.soldanor.util.pool;

import java.util.TimerTask;

class CleanupTask extends TimerTask {
	final PoolCleaner owner;
	final PoolStats entry;

	CleanupTask(PoolCleaner owner, PoolStats entry) {
		this.owner = owner;
		this.entry = entry;
	}

	@Override
	public void run() {
		synchronized (PoolCleaner.getNodes(owner)) {
			PoolCleaner.purge(owner, PoolCleaner.getNodes(owner), entry, PoolCleaner.currentTime());
		}
	}

}
