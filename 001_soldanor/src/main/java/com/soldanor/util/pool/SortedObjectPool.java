/*
 * Pool that keeps entries in one size-ordered NavigableSet, so pollFirst and pollLast take the
 * smallest and largest and takeNear takes the smallest at or above a size. Every set access runs
 * inside a lock when a lock is present and without one otherwise. Sizes are kept exactly, which is
 * why roundUp changes nothing.
 */
package com.soldanor.util.pool;

import com.soldanor.init.DebugSwitch;

import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SortedObjectPool<T> extends ObjectPool<T> {

	private final NavigableSet<PoolEntry<T>> sorted; 
	private final Lock lock;
	
	public SortedObjectPool(boolean useLock, boolean defaultOn) {
		super(defaultOn);

		// A TreeSet is not thread-safe, so it needs the lock; a ConcurrentSkipListSet takes
		// concurrent calls without one.
		if (useLock) {
			lock = new ReentrantLock();
			sorted = new TreeSet<PoolEntry<T>>();
		} else {
			lock = null;
			sorted = new ConcurrentSkipListSet<PoolEntry<T>>();
		}
	}

	@Override
	public boolean offer(T object, int size) {
		int ds = PoolStats.getMode();

		PoolEntry<T> entry = new PoolEntry<T>(object, size);
		boolean ok;
		if (lock != null) {
			lock.lock();
		}
		try {
			// add returns false when the set already holds an entry that compares equal, and such
			// an offer is counted as a miss.
			ok = sorted.add(entry);
		} finally {
			if (lock != null) {
				lock.unlock();
			}
		}

		if (stats != null) {
			if (ok) {
				stats.hits.incrementAndGet();
				if (ds != 0) {
					return ok;
				}
			}
			stats.misses.incrementAndGet();
		}
		return ok;
	}

	@Override
	public T pollLast() {
		PoolEntry<T> entry;
		if (lock != null) {
			lock.lock();
		}
		try {
			entry = sorted.pollLast();
		} finally {
			if (lock != null) {
				lock.unlock();
			}
		}

		if (entry == null) {
			return null;
		}
		if (stats != null) {
			stats.takes.incrementAndGet();
		}
		return PoolEntry.getObject(entry);
	}

	@Override
	public T pollFirst() {
		PoolEntry<T> origin;
		if (lock != null) {
			lock.lock();
		}
		try {
			origin = sorted.pollFirst();
		} finally {
			if (lock != null) {
				lock.unlock();
			}
		}

		if (origin == null) {
			return null;
		}
		if (stats != null) {
			stats.takes.incrementAndGet();
		}
		return PoolEntry.getObject(origin);
	}

	@Override
	public T takeNear(int size) {
		int ds = PoolStats.getCounter();
		PoolEntry<T> cand = new PoolEntry<T>(size);
		PoolEntry<T> origin;
		if (lock != null) {
			lock.lock();
		}
		try {
			// A probe entry holding only the size marks where the search starts; polling the
			// inclusive tail view removes that entry from the backing set, giving the smallest
			// entry ordered at or above the probe.
			NavigableSet<PoolEntry<T>> good = sorted.tailSet(cand, true);
			origin = good.pollFirst();
		} finally {
			if (lock != null) {
				lock.unlock();
			}
		}

		if (stats != null) {
			stats.record(origin != null);
		}
		T object = origin != null ? PoolEntry.getObject(origin) : null;
		if (DebugSwitch.isEnabled()) {
			ds++;
			PoolStats.setCounter(ds);
		}
					
		return object;
	}

	@Override
	public int roundUp(int size) {
		return size;
	}
}
