package com.soldanor.util.pool;

/** The record of one thread's slot, kept by the cleaner so it can drop the slots of ended threads. */
class PoolNode {
	PoolCleaner owner;
	final Thread thread = Thread.currentThread();
}
