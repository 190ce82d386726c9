/*
 * Gives each thread its own ThreadSlot for one PerThreadStatistics, created on that thread's first
 * get().
 */
package com.soldanor.cache;

class SlotThreadLocal extends ThreadLocal<ThreadSlot> {
	final PerThreadStatistics owner;
	
	SlotThreadLocal(PerThreadStatistics owner) {
		this.owner = owner;
	}
	
	@Override
	protected ThreadSlot initialValue() {
		return new ThreadSlot(owner, null);
	}
}
