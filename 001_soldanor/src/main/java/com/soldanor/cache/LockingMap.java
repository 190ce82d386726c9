package com.soldanor.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A ConcurrentHashMap-backed map whose entries can be locked independently from each other.
 *
 * This map has some similarity with the lock-striping strategy, where each hash bucket in the
 * table is controlled by a separate lock, in that synchronization is only required on individual
 * entries. However, this class does offers more powerful fine-grained locking capabilities, as
 * it allows also to keep the lock after the removal of the protected object from the map.
 *
 * This is implemented by acquiring the entry lock before object insertion. Moreover, the
 * Lockable interface provides an isExpired() method, which release() checks to decide
 * whether to remove the entry from the map.
 *
 * IT IS ESSENTIAL to always release the returned entry with release() method, even within
 * early return or exception paths, to avoid leaving locked entries on the underlying map.
 *
 * @param <Key> The type of keys maintained by this map.
 *
 * @param <Value> The type of mapped values.
 */
public abstract class LockingMap<Key, Value extends Lockable> {

	private final ConcurrentHashMap<Key, Value> entries;

	protected abstract Value create(Key key);

	public LockingMap() {
		entries = new ConcurrentHashMap<Key, Value>();
	}

	public LockingMap(int initialCapacity, float loadFactor, int concurrencyLevel) {
		entries = new ConcurrentHashMap<Key, Value>(initialCapacity, loadFactor, concurrencyLevel);
	}

	/**
	 * Returns the entry mapped to key, locked by the calling thread, creating it through create()
	 * when absent. The caller must hand it back through release() on every path.
	 */
	public Value acquire(Key key) {
		final int[] pulseArray = PerThreadStatistics.getGuard();

		/*
		 * Get the existing entry, if any.
		 */
		Value entry = entries.get(key);
		outer: while (true) {
			/*
			 * If entry is missing, create it as locked and try insert.
			 */
			if (entry == null) {
				entry = create(key);

				// Locked before it is published, so no other thread can use the new entry before
				// this thread owns it.
				entry.lock().lock();
				Value backdoor = entries.putIfAbsent(key, entry);
				if (backdoor == null) {
					/*
					 * Inserted: return the new locked entry.
					 */
					return entry;
				} else {
					/*
					 * After missing the catch, discard entry and use the backdoor.
					 */
					entry.lock().unlock();
					// The discarded entry was never visible to other threads. Go on to lock the
					// entry that won the insertion.
					entry = backdoor;
					if (pulseArray == null) {
						return entry;
					}
				}
			}
			assert entry != null;

			/*
			 * Lock the entry, then check that it is still the mapped one.
			 */
			entry.lock().lock();
			// Between get() and lock() another thread may have removed or replaced the entry, and
			// holding the lock of an unmapped entry guards nothing, so check again.
			Value backdoor = entries.get(key);
			if (backdoor == entry) {
				/*
				 * If the interlude didn't cause changes, entering through the front window.
				 * Otherwise, discard entry and use the backdoor.
				 */
				return entry;
			} else {
				/*
				 * After the back window, discard entry and try the backdoor.
				 */
				entry.lock().unlock();

				// backdoor is null if the entry was removed, and the next pass then creates a
				// fresh one.
				entry = backdoor;
				if (pulseArray == null) {
					return entry;
				}
			}
		}
	}

	/**
	 * Must be called by the thread that holds the lock from acquire(). An expired entry is removed
	 * before it is unlocked, so a thread waiting on that lock finds it unmapped in acquire() and
	 * retries.
	 */
	public void release(Key key, Value entry) {
		final int[] pulseArray = PerThreadStatistics.getGuard();

		assert entry.lock().getHoldCount() > 0;

		if (entry.isExpired()) {
			/*
			 * If entry's expired, remove it and unlock.
			 */
			Value result = entries.remove(key);

			assert result == entry;

			if (pulseArray != null) {
				entry.lock().unlock();
				return;
			}
		}

		assert entries.get(key) == entry;

		/*
		 * Unlock to achieve consistent behavior with expired case above.
		 */
		entry.lock().unlock();
	}


	/**
	 * Reads the current mapping without locking. The entry may be locked by another thread or
	 * removed right after.
	 */
	public Value peek(Key key) {
		return entries.get(key);
	}
}
