/*
 * LockingMap hands out per-key Entry values; acquire leaves each entry locked by the caller and
 * release unlocks it. A second thread runs use, which acquires and releases at once, to show that
 * a held key blocks while another key does not. It also shows that an entry marked expired is
 * dropped on release and replaced by a new one on the next acquire. RefCountMap is tested on its
 * own for counting acquires of equal keys.
 */
package com.soldanor.cache;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.Test;

class LockingMapTest {

	static class Entry implements Lockable {
		final ReentrantLock lock = new ReentrantLock();
		/**
		 * volatile, so a flag set on one thread is visible to reads on another.
		 */
		volatile boolean expired;

		public ReentrantLock lock() {
			return lock;
		}

		public boolean isExpired() {
			return expired;
		}
	}

	private final LockingMap<String, Entry> map = new LockingMap<String, Entry>() {
		@Override
		protected Entry create(String key) {
			// Called for a key with no entry; each call makes a new, unlocked Entry.
			return new Entry();
		}
	};

	@Test
	void entriesAreLockedOneByOneAndExpiredOnesLeave() throws Exception {
		ExecutorService other = Executors.newSingleThreadExecutor();
		try {
			Entry a = map.acquire("a");
			assertTrue(a.lock.isHeldByCurrentThread());

			// another key is free, the same key waits for the release
			assertFalse(other.submit(() -> use("b")).get(5, TimeUnit.SECONDS) == a);
			Future<Entry> waiting = other.submit(() -> use("a"));
			// The other thread blocks on "a" while the test thread holds it, so the get times out
			// after 200 ms.
			assertThrows(TimeoutException.class, () -> waiting.get(200, TimeUnit.MILLISECONDS));
			map.release("a", a);
			// Once "a" is released, the waiting thread gets the very same entry.
			assertSame(a, waiting.get(5, TimeUnit.SECONDS));

			a = map.acquire("a");
			a.expired = true;
			map.release("a", a);
			// Releasing an expired entry removes it, so peek finds nothing.
			assertNull(map.peek("a"));
			assertNotSame(a, other.submit(() -> use("a")).get(5, TimeUnit.SECONDS));
		} finally {
			other.shutdownNow();
		}
	}

	private Entry use(String key) {
		Entry entry = map.acquire(key);
		map.release(key, entry);
		return entry;
	}

	@Test
	void refCountMapKeepsAValueUntilItsLastRelease() {
		RefCountMap<String> refs = new RefCountMap<String>();
		String first = new String("k");
		String second = new String("k");

		// The first acquire returns null because no value exists yet. The second, with an equal
		// but distinct string, returns the first key object.
		assertNull(refs.acquire(first));
		assertSame(first, refs.acquire(second));
		// Release returns false while a reference remains and true on the last one, which also
		// removes the key.
		assertFalse(refs.release(second));
		assertTrue(refs.keys().contains("k"));
		assertTrue(refs.release(first));
		assertTrue(refs.keys().isEmpty());
	}
}
