package com.soldanor.cache;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A convenient TAS (Test And Set) spinlock implementation. To be used for regions
 * which are expected to be very short.
 *
 */
public final class SpinLock {

	private AtomicBoolean locked = new AtomicBoolean(false);
	
	/**
	 * Busy-waits without yielding, so hold times must stay very short. Not reentrant: a second
	 * lock() by the holder never returns.
	 */
	public void lock() {
		while (! locked.compareAndSet(false, true));
	}
	
	public boolean tryLock() {
		return locked.compareAndSet(false, true);
	}
	
	public void unlock() {
		locked.set(false);
	}
}
