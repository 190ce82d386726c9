/*
 * Unbounded FIFO over a ConcurrentLinkedQueue; dequeue returns null rather than blocking when
 * empty.
 */
package com.soldanor.util.pool;

import java.util.concurrent.ConcurrentLinkedQueue;

class ObjectQueue<T> {
	
	private ConcurrentLinkedQueue<T> items = new ConcurrentLinkedQueue<T>();
	
	public void enqueue(T object) {
		items.add(object);
	}

	public T dequeue() {
		return items.poll();
	}
}
