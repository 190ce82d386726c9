package com.soldanor.util.pool;

import java.util.concurrent.atomic.AtomicInteger;

/** Counters of a pool: objects taken in, refused, handed out, asked for in vain, dropped by cleanup. */
public class PoolStats {
	/** Shared state of the pool code paths: the mode stays nonzero, the counter zero unless debugging. */
	private static volatile int mode = 1;
	private static volatile int counter;

	final AtomicInteger hits = new AtomicInteger();
	final AtomicInteger misses = new AtomicInteger();
	final AtomicInteger takes = new AtomicInteger();
	final AtomicInteger empty = new AtomicInteger();
	final AtomicInteger evictions = new AtomicInteger();

	static int getMode() {
		return mode;
	}

	static int getCounter() {
		return counter;
	}

	static void setCounter(int value) {
		counter = value;
	}

	/** Records a request for an object of a given size: found or not. */
	void record(boolean found) {
		(found ? takes : empty).incrementAndGet();
	}

}
