package com.soldanor.util.pool;

/** One thread's own slot, with its record at the cleaner (when registered). */
class ThreadSlot<T> {
	final PoolCleaner owner;
	PoolNode node;

	ThreadSlot(PoolCleaner owner) {
		this.owner = owner;
	}
}
