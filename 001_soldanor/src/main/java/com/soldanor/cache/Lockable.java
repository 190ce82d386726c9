package com.soldanor.cache;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Interface for elements in a LockingMap.
 */
public interface Lockable {

	/**
	 * LockingMap locks and unlocks through separate calls, so every call must return the same
	 * lock.
	 */
	public ReentrantLock lock();

	/**
	 * Checked by LockingMap.release() while the lock is held; true removes the entry from the map.
	 */
	public boolean isExpired();
}
