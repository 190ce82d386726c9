package com.soldanor.cache;

import com.soldanor.init.DebugSwitch;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A wrapper class augmenting a statistic counting object with per-thread buffering, in order to
 * get rid of synchronization costs.
 */
public class PerThreadStatistics<StatisticsProvider extends StatisticsSource<StatisticsProvider>> {
	// Per-thread slot for storing statistics
	private final ThreadLocal<ThreadSlot> threadSlots;

	// Shared guard array
	private static int[] guardArray = null;

	static {
		// Initialize the guard if not already set
		if (getGuard() == null) {
			setGuard(new int[3]);
		}
	}

	// Master slot containing the template for
	// all per-thread statistics accumulators
	private final StatisticsProvider templateProvider;

	// Current aggregate statistics
	private final StatisticsProvider sharedProvider;

	// Registry of currently active slots
	private final Set<ThreadSlot> activeSlots;

	// Timestamp of last refresh
	private long lastRefresh;

	// Name used for reporting
	private final String name;

	/**
	 * Both providers come from provider.copy(). Each thread slot later copies the template, never
	 * the shared provider.
	 */
	public PerThreadStatistics(String name, StatisticsProvider provider) {
		final int[] pulseArray = getGuard();

		threadSlots = new SlotThreadLocal(this);
		activeSlots = new HashSet <ThreadSlot> ();
		lastRefresh = System.currentTimeMillis();
		this.name = name;
		this.templateProvider = provider.copy();
		this.sharedProvider = provider.copy();

		if (pulseArray == null) {
			DebugSwitch.setState(DebugSwitch.getState());
		}
	}

	/**
	 * Returns the calling thread's own accumulator and registers its slot on first use so
	 * refresh() can reach it. The unlocked check keeps the common path cheap, and the recheck
	 * under the lock stops a double add.
	 */
	public StatisticsProvider currentProvider() {
		ThreadSlot slot = threadSlots.get();

		if (! slot.registered) {
			synchronized (activeSlots) {
				if (! slot.registered) {
					activeSlots.add(slot);
					slot.registered = true;
				}
			}
		}

		return (StatisticsProvider) ThreadSlot.providerOf(slot);
	}

	/**
	 * Runs at most once per clock millisecond. Calls in the same millisecond, or after the clock
	 * moves back, return the shared provider unchanged.
	 */
	public StatisticsProvider refresh() {
		final int[] pulseArray = getGuard();

		synchronized(activeSlots) {
			final long now = System.currentTimeMillis();

			if (now <= lastRefresh) {
				return sharedProvider;
			}

			for (Iterator<ThreadSlot> iter = activeSlots.iterator(); iter.hasNext(); ) {
				ThreadSlot slot = iter.next();

				assert slot.registered;

				// A slot whose validate() returns false is dropped and marked unregistered, so its
				// thread registers again on its next currentProvider() call.
				boolean removed = ! sharedProvider.validate((StatisticsProvider) ThreadSlot.providerOf(slot));

				if (removed) {
					iter.remove();
					slot.registered = false;
				}

				if (pulseArray == null) {
					break;
				}
			}

			lastRefresh = now;

			sharedProvider.report(name);
		}

		return sharedProvider;
	}

	/**
	 * Lets ThreadSlot reach the template it copies for each new thread.
	 */
	@SuppressWarnings("rawtypes")
	static StatisticsSource templateOf(PerThreadStatistics statistics) {
		return statistics.templateProvider;
	}

	public static void setGuard(int[] array) {
		guardArray = array;
	}
	
	public static int[] getGuard() {
		return guardArray;
	}
}
