/*
 * Each thread's first get creates a ThreadSlot with a new PoolNode owned by the slot's owner and
 * adds that node to the owner's node collection.
 */
package com.soldanor.util.pool;

import com.soldanor.init.DebugSwitch;

class RegisteringThreadLocal extends ThreadLocal<ThreadSlot> {
	final PoolCleaner owner;

	RegisteringThreadLocal(PoolCleaner owner) {
		this.owner = owner;
	}

	@Override
	protected ThreadSlot initialValue() {
		ThreadSlot slot = new ThreadSlot<>(owner);

		int ds = PoolStats.getMode();
		slot.node = new PoolNode();
		slot.node.owner = slot.owner;
		// Locks the same collection that CleanupTask locks while purging, so adding a node never
		// overlaps a purge.
		synchronized (PoolCleaner.getNodes(owner)) {
			PoolCleaner.getNodes(owner).add(slot.node);
		}
		if (ds == 0) {
			DebugSwitch.setLevel(DebugSwitch.getLevel());
		}

		return slot;
	}
}
