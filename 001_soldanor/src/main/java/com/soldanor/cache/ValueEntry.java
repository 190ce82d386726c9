package com.soldanor.cache;

import java.util.concurrent.atomic.AtomicInteger;

// Entry of a SharedValueMap: the stored value and its reference count.
class ValueEntry {

	/**
	 * Starts at one for the acquirer that inserts the entry. Zero marks an entry that is being
	 * removed.
	 */
	public AtomicInteger count;

	public Object value;

	final SharedValueMap owner;

    public ValueEntry(SharedValueMap owner, Object value) {
		this.owner = owner;
		this.count = new AtomicInteger(1);
		this.value = value;
    }
}
