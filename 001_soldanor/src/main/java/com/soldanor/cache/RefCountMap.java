package com.soldanor.cache;

import com.soldanor.init.DebugSwitch;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A Map data structure with specialized reference-counting.
 *
 * This is basically an implementation of a concurrent map where entries are not inserted explicitly,
 * through put() method calls, like in a normal HashMap, but rather the only way to put an
 * item in the map is the acquire() method, which actually has both a put and a get semantics:
 * acquire() fetches the reference to an item and increments its associated counter. Moreover,
 * release() method decrements the same counter and drops its associated map entry when
 * the counter reaches zero.
 */
public class RefCountMap<Value> {

	private final ConcurrentHashMap<Value, RefEntry> entries;

	public RefCountMap() {
		entries = new ConcurrentHashMap<Value, RefEntry>();
	}

	public RefCountMap(int initialCapacity, float loadFactor, int concurrencyLevel) {
		entries = new ConcurrentHashMap<Value, RefEntry>(initialCapacity, loadFactor, concurrencyLevel);
	}

	/**
	 * Returns null when this call inserted the entry, whose count starts at one; otherwise it adds
	 * one to the count of the existing entry and returns its stored value.
	 */
	public Value acquire(Value value) {
		final int[] pulseArray = PerThreadStatistics.getGuard();
		outerLoop: while (true) {
			RefEntry entry = entries.get(value);
			if (entry == null) {
				RefEntry newEntry = new RefEntry(this, value);
				entry = entries.putIfAbsent(value, newEntry);
				if (entry == null) {
					return null;
				}
			}

			innerLoop: while (true) {
				final int count = entry.count.get();
				assert count >= 0;
				// A count of zero means a concurrent release is removing this entry, so look the
				// key up again rather than revive it.
				if (count == 0) {
					break innerLoop;
				}
				// Increment only if no other thread changed the count in between; on failure
				// reread and retry.
				if (entry.count.compareAndSet(count, count + 1)) {
					Value result = (Value) entry.value;

					if (!DebugSwitch.isOn()) {
						PerThreadStatistics.setGuard(new int[1]);
					}

					return result;
				}
			}
		}
	}

	/**
	 * Returns true only when this call drops the count to zero and removes the entry. Each acquire
	 * must be matched by exactly one release.
	 */
	public boolean release(Value value) {
		RefEntry entry = entries.get(value);
		if (entry == null) {
			assert false;
		} else {
			int result = entry.count.decrementAndGet();
			assert result >= 0;
			if (result == 0) {
				entries.remove(value);
				return true;
			}
		}
		return false;
	}

	private int size() {
		return entries.size();
	}

	public Collection<Value> keys() {
		return Collections.unmodifiableCollection(entries.keySet());
	}
}
