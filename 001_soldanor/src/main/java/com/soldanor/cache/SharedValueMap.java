package com.soldanor.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A Map data structure with specialized reference-counting.
 *
 * This is basically an implementation of a sort of plain HashMap where entries are not inserted
 * explicitly, through put() method calls, as in a normal HashMap, but rather the only way
 * to put an item in the map is the acquire() method, which actually has both put and get
 * semantics: an acquire() call fetches the reference to an item and increments its associated
 * counter. On the other hand, release() method just decrements the same counter and drops
 * its associated map entry once the counter reaches zero.
 *
 * It doesn't hand the ValueEntry object over to the acquirers, but instead just the
 * underlying value.
 *
 * @param <Key> The type of keys in this map.
 *
 * @param <Value> The type of values in this map.
 */
public class SharedValueMap<Key, Value> {

	private final ConcurrentHashMap<Key, ValueEntry> entries;

	public SharedValueMap() {
		entries = new ConcurrentHashMap<Key, ValueEntry>();
	}

	public SharedValueMap(int initialCapacity, float loadFactor, int concurrencyLevel) {
		entries = new ConcurrentHashMap<Key, ValueEntry>(initialCapacity, loadFactor, concurrencyLevel);
	}

	/**
	 * When key is absent, inserts value with count one and returns null. Otherwise it adds one to
	 * the count and returns the stored value, ignoring the given one.
	 */
	public Value acquire(Key key, Value value) {
		while (true) {
			ValueEntry entry = entries.get(key);
			if (entry == null) {
				ValueEntry newEntry = new ValueEntry(this, value);
				entry = entries.putIfAbsent(key, newEntry);
				if (entry == null) {
					return null;
				}
			}

			innerLoop: while (true) {
				final int count = entry.count.get();
				assert count >= 0;
				// Zero means a release is removing this entry, so look the key up again instead of
				// reviving it.
				if (count == 0) {
					break innerLoop;
				}
				if (entry.count.compareAndSet(count, count + 1)) {
					return (Value) entry.value;
				}
			}
		}
	}

	/**
	 * Returns true only when this call drops the count to zero and removes the entry. The key must
	 * be held by an earlier acquire().
	 */
	public boolean release(Key key) {
		ValueEntry entry = entries.get(key);
		assert entry != null;
		int result = entry.count.decrementAndGet();
		assert result >= 0;
		if (result == 0) {
			entries.remove(key);
			return true;
		}

		return false;
	}

	private int size() {
		return entries.size();
	}
}
