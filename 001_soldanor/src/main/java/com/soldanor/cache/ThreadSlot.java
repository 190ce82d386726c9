/*
 * Holds one thread's private copy of the owner's template statistics, plus the registered flag
 * that PerThreadStatistics sets and clears while holding its activeSlots lock.
 */
package com.soldanor.cache;

// Per-thread statistics accumulator of a PerThreadStatistics.
class ThreadSlot {

	private final StatisticsSource provider;

	/**
	 * Volatile so the unlocked first check in currentProvider sees a clear made by refresh.
	 */
	public volatile boolean registered;

	final PerThreadStatistics owner;

	@SuppressWarnings("unchecked")
	private ThreadSlot(PerThreadStatistics owner) {
		this.owner = owner;
		this.provider = (StatisticsSource) PerThreadStatistics.templateOf(owner).copy();
		registered = false;
	}

	ThreadSlot(PerThreadStatistics owner, SlotThreadLocal threadLocal) {
		this(owner);
	}

	static StatisticsSource providerOf(ThreadSlot slot) {
		return slot.provider;
	}
}
