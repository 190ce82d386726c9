package com.soldanor.util.pool;

import java.util.concurrent.atomic.AtomicLong;

/**
 * An object held by a sorted pool, ordered by size and then by arrival, so objects of the same size
 * are all kept; a probe (no object) sorts before every entry of its size.
 */
final class PoolEntry<T> implements Comparable<PoolEntry<T>> {
	private static final AtomicLong sequence = new AtomicLong();

	private final T object;
	private final int size;
	private final long order;

	PoolEntry(T object, int size) {
		this.object = object;
		this.size = size;
		this.order = sequence.incrementAndGet();
	}

	PoolEntry(int size) {
		this.object = null;
		this.size = size;
		this.order = Long.MIN_VALUE;
	}

	static <T> T getObject(PoolEntry<T> entry) {
		return entry.object;
	}

	@Override
	public int compareTo(PoolEntry<T> other) {
		if (size != other.size) {
			return size < other.size ? -1 : 1;
		}
		return Long.compare(order, other.order);
	}
}
