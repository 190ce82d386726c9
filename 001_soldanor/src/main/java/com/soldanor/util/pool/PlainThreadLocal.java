/*
 * Each thread's first get creates a ThreadSlot bound to the owner cleaner, without registering any
 * node.
 */
package com.soldanor.util.pool;

class PlainThreadLocal extends ThreadLocal<ThreadSlot> {
	final PoolCleaner owner;

	PlainThreadLocal(PoolCleaner owner) {
		this.owner = owner;
	}

	@Override
	protected ThreadSlot initialValue() {
		ThreadSlot slot = new ThreadSlot<>(owner);
		
		return slot;
	}
}
