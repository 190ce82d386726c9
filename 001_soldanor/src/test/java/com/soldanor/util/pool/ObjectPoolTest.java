/*
 * Tests two ObjectPool variants, each filled with offer(object, size) and emptied with takeNear,
 * pollFirst and pollLast. Each test checks which object each call returns, and null once nothing
 * fits or the pool is empty.
 */
package com.soldanor.util.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ObjectPoolTest {

	/**
	 * takeNear(40) returns the smallest size not below 40; the equal sizes come out in offer
	 * order, mid then mid2. Nothing reaches 200. pollFirst and pollLast take the smallest and the
	 * largest that remain. Both statistics counters read 4.
	 */
	@Test
	void sortedPoolHandsOutTheSmallestObjectThatFits() {
		ObjectPool<String> pool = ObjectPool.create(true);
		pool.offer("small", 10);
		pool.offer("big", 100);
		pool.offer("mid", 50);
		pool.offer("mid2", 50);

		assertEquals("mid", pool.takeNear(40));
		assertEquals("mid2", pool.takeNear(40));
		assertNull(pool.takeNear(200));
		assertEquals("small", pool.pollFirst());
		assertEquals("big", pool.pollLast());
		assertNull(pool.pollFirst());
		assertEquals(4, pool.getStats().hits.get());
		assertEquals(4, pool.getStats().takes.get());
	}

	/**
	 * An object offered at the rounded level is found by takeNear(100); the object offered at 20
	 * is not, and pollLast still returns it.
	 */
	@Test
	void indexedPoolKeepsObjectsInSizeLevels() {
		ObjectPool<String> pool = new IndexedObjectPool<String>(false);
		int level = pool.roundUp(100);
		assertTrue(level >= 100);

		pool.offer("fits", level);
		pool.offer("tiny", 20);
		assertEquals("fits", pool.takeNear(100));
		assertNull(pool.takeNear(100));
		assertEquals("tiny", pool.pollLast());
		assertNull(pool.pollFirst());
	}
}
