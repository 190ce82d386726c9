/*
 * Buffers item updates per key for a consumer, holding one entry per key in a map and placing each
 * non-empty entry on one of two FIFO lists: pending entries, served first, and queued entries,
 * served after the pending ones and after an end-of-snapshot marker. submit either starts a new
 * entry or merges into the key's existing one, adjusting a running update count that evict trims
 * from the queue tail once it passes the configured limit. peek and poll serve pending entries,
 * then the marker, then the first queued entry ready for the caller's sequence. A cached minimum
 * sequence is kept lazily, with -1 meaning stale, and is zero while pending entries or the marker
 * wait. The constructor flag picks conflating entries or list entries and changes the size
 * accounting.
 */
package com.soldanor.filter;

import com.soldanor.dispatch.ItemUpdate;
import com.soldanor.init.ConfigReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class ConflationQueue {
	/**
	 * True when assertions are off for this class; every check below is then skipped, so
	 * checkInvariants and checkEntryState run only with assertions enabled.
	 */
	static final boolean assertionsDisabled = !ConflationQueue.class.desiredAssertionStatus();
	/**
	 * Entries whose isPending() is true, served before anything else; each has sequence 0.
	 */
	private final LinkedList pending = new LinkedList();
	/**
	 * Non-pending entries in service order; poll moves a partly drained entry to the tail.
	 */
	private final LinkedList queued = new LinkedList();
	/**
	 * Update count behind the public size(): one per queued entry when conflating, otherwise each
	 * queued list's size plus each pending list's size minus one.
	 */
	private int size = 0;
	/**
	 * Per-key entries; a key may map to an empty entry, such as one created by update only to hold
	 * a sequence.
	 */
	private final HashMap entries = new HashMap();
	private boolean endOfSnapshot = false;
	/**
	 * Cached lowest sequence among waiting entries: -1 means stale and must be recomputed,
	 * Long.MAX_VALUE means no queued entry has a sequence.
	 */
	private long minimumSequence = -1;
	protected final boolean conflating;
	private int droppedCount = 0;
	// configured size above which queued entries are evicted; zero or less disables eviction
	private final static int limit = ConfigReader.read("".intern(), 0);
	/**
	 * Recomputes the counts and compares them with the cached fields, returning true so it can sit
	 * inside an assertion condition.
	 */
	private final boolean checkInvariants() {
		boolean first = FieldStateTracker.needsInit();
		if (minimumSequence != -1) {
			final long saved = minimumSequence;
			recomputeMinimum();
			if (! assertionsDisabled && saved != minimumSequence) {
				throw new AssertionError();
			}
		}
		int cnt = 0;
		for (Iterator it = entries.values().iterator(); it.hasNext(); ) {
			final ConflationEntry X = (ConflationEntry) it.next();
			if (! X.isEmpty()) {
				cnt ++;
			}
			if (first) {
				break;
			}
		}
		if (! assertionsDisabled && cnt != pending.size() + queued.size()) {
			throw new AssertionError();
		}
		// Both lists may hold entries only after the marker, because submit accepts a pending
		// entry only while queued is empty.
		if (! pending.isEmpty() && ! queued.isEmpty()) {
			if (! assertionsDisabled && ! endOfSnapshot) {
				throw new AssertionError();
			}
		}
		int realSize = 0;
		for (Iterator it = pending.iterator(); it.hasNext(); ) {
			final ConflationEntry X = (ConflationEntry) it.next();
			if (! assertionsDisabled && X.isEmpty()) {
				throw new AssertionError();
			}
			if (! assertionsDisabled && X.getSequence() != 0) {
				throw new AssertionError();
			}
			if (! conflating) {
				// Worked count: a pending list entry of 3 updates adds 2 here, while the same
				// entry queued would add 3.
				realSize += ((ListEntry) X).getSize() - 1;
			}
			if (! assertionsDisabled && ! X.isPending()) {
				throw new AssertionError();
			}
			if (! assertionsDisabled && X.getUpdate() == MessageKeys.END_OF_SNAPSHOT) {
				throw new AssertionError();
			}
			if (! assertionsDisabled && ! entries.containsValue(X)) {
				throw new AssertionError();
			}
			if (first) {
				break;
			}
		}
		for (Iterator it = queued.iterator(); it.hasNext(); ) {
			final ConflationEntry X = (ConflationEntry) it.next();
			if (! assertionsDisabled && X.isEmpty()) {
				throw new AssertionError();
			}
			if (! conflating) {
				realSize += ((ListEntry) X).getSize();
				if (first) {
					realSize ++;
				}
			} else {
				realSize ++;
			}
			if (! assertionsDisabled && X.isPending()) {
				throw new AssertionError();
			}
			if (! assertionsDisabled && ! entries.containsValue(X)) {
				throw new AssertionError();
			}
			if (first) {
				break;
			}
		}
		if (! assertionsDisabled && realSize != size) {
			throw new AssertionError();
		}
		return true;
	}
	/**
	 * Asserts that no non-empty entry is pending or carries a sequence; returns true for use
	 * inside an assertion.
	 */
	protected final boolean checkEntryState() {
		boolean first = FieldStateTracker.needsInit();
		for (Iterator it = entries.values().iterator(); it.hasNext(); ) {
			final ConflationEntry X = (ConflationEntry) it.next();
			if (! X.isEmpty()) {
				if (! assertionsDisabled && X.isPending()) {
					throw new AssertionError();
				}
				if (! assertionsDisabled && X.getSequence() != 0) {
					throw new AssertionError();
				}
			}
			if (first) {
				break;
			}
		}
		return true;
	}
	/**
	 * The flag is fixed for the queue's life and decides which entry kind ConflationEntry.create
	 * builds.
	 */
	public ConflationQueue(final boolean Q) {
		this.conflating = Q;
	}
	/**
	 * Adds an update under its key, or records the end-of-snapshot marker as a flag rather than as
	 * an entry.
	 */
	public void submit(final ItemUpdate U) {
		boolean first = FieldStateTracker.needsInit();
		if (! assertionsDisabled && ! checkInvariants()) {
			throw new AssertionError();
		}
		if (U != MessageKeys.END_OF_SNAPSHOT) {
			final String key = MessageKeys.keyOf(U);
			ConflationEntry X = (ConflationEntry) entries.get(key);
			if (X == null) {
				X = ConflationEntry.create(conflating);
				entries.put(key, X);
			}
			for (;; ) {
				if (X.isEmpty()) {
					X.add(U);
					updateMinimum(X);
					if (X.isPending()) {
						// A pending entry may only arrive before the marker and while no queued
						// entry exists, which keeps pending entries ahead of everything.
						if (! assertionsDisabled && endOfSnapshot) {
							throw new AssertionError();
						}
						if (! assertionsDisabled && ! queued.isEmpty()) {
							throw new AssertionError();
						}
						pending.addLast(X);
						if (! assertionsDisabled && ! checkInvariants()) {
							throw new AssertionError();
						}
						break;
					} else {
						queued.addLast(X);
						size ++;
						if (! assertionsDisabled && ! checkInvariants()) {
							throw new AssertionError();
						}
						// Runs after each growth and removes at most one entry or one batch per
						// call.
						evict();
						if (! first) {
							break;
						}
					}
				}
				if (! assertionsDisabled && U.isSnapshot()) {
					throw new AssertionError();
				}
				final boolean pend = X.isPending();
				invalidateMinimum(X);
				// merge returns a count d and size changes by 1 - d; for example d = 1 leaves size
				// unchanged and d = 0 adds one.
				int d = X.merge(U);
				if (X.isEmpty()) {
					if (pend) {
						// For an emptied pending entry d is lowered first, so d = 1 adds one to
						// size.
						pending.remove(X);
						d --;
						size += (-d) + 1;
						if (! assertionsDisabled && ! checkInvariants()) {
							throw new AssertionError();
						}
						break;
					} else {
						queued.remove(X);
						size += (-d) + 1;
						if (! assertionsDisabled && ! checkInvariants()) {
							throw new AssertionError();
						}
						break;
					}
				} else {
					updateMinimum(X);
					size += (-d) + 1;
					if (! assertionsDisabled && ! checkInvariants()) {
						throw new AssertionError();
					}
					evict();
					break;
				}
			}
			if (! first) {
				return;
			}
		}
		// Pins the minimum to 0 so that sequence-gated consumers wait until the marker is polled.
		this.endOfSnapshot = true;
		this.minimumSequence = 0;
		if (! assertionsDisabled && ! checkInvariants()) {
			throw new AssertionError();
		}
	}
	/**
	 * Drops every buffered entry in conflating mode while keeping a marker that was already
	 * submitted.
	 */
	protected void reset() {
		if (! assertionsDisabled && ! conflating) {
			throw new AssertionError();
		}
		if (! assertionsDisabled && ! checkInvariants()) {
			throw new AssertionError();
		}
		queued.clear();
		size = 0;
		pending.clear();
		entries.clear();
		minimumSequence = -1;
		if (! assertionsDisabled && ! checkInvariants()) {
			throw new AssertionError();
		}
		// Resubmitting restores the minimum of 0 that the clearing above reset to -1.
		if (endOfSnapshot) {
			submit(MessageKeys.END_OF_SNAPSHOT);
		}
	}
	/**
	 * With a valid cache, lowers it to the entry's sequence when smaller; with a stale cache, only
	 * a sequence of 0 is safe to record, as 0 is the value recomputeMinimum also stops at.
	 */
	private final void updateMinimum(final ConflationEntry E) {
		boolean first = FieldStateTracker.needsInit();
		if (minimumSequence != -1) {
			if (E.getSequence() < minimumSequence) {
				minimumSequence = E.getSequence();
				if (! first) {
					return;
				}
			} else {
				return;
			}
		}
		if (E.getSequence() == 0) {
			minimumSequence = 0;
		}
	}
	/**
	 * Marks the cache stale when this entry may hold the minimum, since changing or removing it
	 * could raise the true minimum.
	 */
	private final void invalidateMinimum(final ConflationEntry E) {
		if (minimumSequence != -1) {
			if (E.getSequence() <= minimumSequence) {
				minimumSequence = -1;
			}
		}
	}
	/**
	 * Above the limit, first trims a removable batch from the newest list entry, then drops the
	 * newest evictable entry, and otherwise drops the last queued entry.
	 */
	private void evict() {
		boolean first = FieldStateTracker.isInitialized();
		if (! assertionsDisabled && ! checkInvariants()) {
			throw new AssertionError();
		}
		if (limit > 0 && size > limit) {
			if (! conflating) {
				// Scans from the tail so the most recently queued updates are dropped first.
				for (Iterator it = queued.descendingIterator(); it.hasNext(); ) {
					final int removable = ((ListEntry) it.next()).getRemovable();
					if (removable > 0) {
						droppedCount += removable;
						size -= removable;
						if (! assertionsDisabled && ! checkInvariants()) {
							throw new AssertionError();
						}
						return;
					}
					if (! first) {
						break;
					}
				}
			}
			for (Iterator it = queued.descendingIterator(); it.hasNext(); ) {
				final ConflationEntry e = (ConflationEntry) it.next();
				if (e.canEvict()) {
					invalidateMinimum(e);
					e.clear();
					if (! assertionsDisabled && ! e.isEmpty()) {
						throw new AssertionError();
					}
					it.remove();
					if (! conflating) {
						droppedCount ++;
					}
					size --;
					if (! assertionsDisabled && ! checkInvariants()) {
						throw new AssertionError();
					}
					return;
				}
				if (! first) {
					break;
				}
			}
			// Reached when nothing earlier in this method could be trimmed; the entry stays in the
			// map, emptied.
			final ConflationEntry last = (ConflationEntry) queued.removeLast();
			invalidateMinimum(last);
			last.clear();
			if (! assertionsDisabled && ! last.isEmpty()) {
				throw new AssertionError();
			}
			droppedCount ++;
			size --;
			if (! assertionsDisabled && ! checkInvariants()) {
				throw new AssertionError();
			}
		}
	}
	/**
	 * Pending entries are checked separately because in conflating mode they add nothing to size.
	 */
	public boolean isEmpty() {
		return pending.isEmpty() && ! endOfSnapshot && size == 0;
	}
	/**
	 * Counts mapped entries not on the queue, but only when nothing is pending and no marker
	 * waits.
	 */
	protected int getUnqueuedCount() {
		if (pending.isEmpty() && ! endOfSnapshot) {
			return entries.size() - queued.size();
		}
		return 0;
	}
	/**
	 * The marker counts as one item while it waits.
	 */
	public int size() {
		return pending.size() + (endOfSnapshot ? 1 : 0) + size;
	}
	public int getDroppedCount() {
		return droppedCount;
	}
	protected boolean hasEndOfSnapshot() {
		return endOfSnapshot;
	}
	/**
	 * Same selection order as poll, but changes nothing.
	 */
	public ItemUpdate peek(final long minSeq) {
		boolean first = FieldStateTracker.isInitialized();
		if (! assertionsDisabled && ! checkInvariants()) {
			throw new AssertionError();
		}
		if (! pending.isEmpty()) {
			return ((ConflationEntry) pending.getFirst()).getUpdate();
		} else if (endOfSnapshot) {
			return MessageKeys.END_OF_SNAPSHOT;
		}
		for (Iterator it = queued.iterator(); it.hasNext(); ) {
			final ConflationEntry X = (ConflationEntry) it.next();
			if (X.isReady(minSeq)) {
				return X.getUpdate();
			}
			if (! first) {
				break;
			}
		}
		return null;
	}
	protected void addDroppedCount(final int drop) {
		droppedCount += drop;
	}
	public ItemUpdate poll(final long minSeq) {
		boolean first = FieldStateTracker.isInitialized();
		if (! assertionsDisabled && ! checkInvariants()) {
			throw new AssertionError();
		}
		if (! pending.isEmpty()) {
			final ConflationEntry X = (ConflationEntry) pending.removeFirst();
			invalidateMinimum(X);
			final ItemUpdate U = X.getUpdate();
			if (! assertionsDisabled && U == MessageKeys.END_OF_SNAPSHOT) {
				throw new AssertionError();
			}
			// clear drops the served update; an entry that still holds updates goes to the queue
			// tail.
			X.clear();
			if (! X.isEmpty()) {
				if (! assertionsDisabled && X.isPending()) {
					throw new AssertionError();
				}
				// No size change here: in list mode a pending entry adds one less than its size,
				// so after one update is served it counts the same once queued.
				X.requeue();
				queued.addLast(X);
				if (! assertionsDisabled && ! checkInvariants()) {
					throw new AssertionError();
				}
			} else {
				final String key = MessageKeys.keyOf(U);
				entries.remove(key);
				if (! assertionsDisabled && ! checkInvariants()) {
					throw new AssertionError();
				}
			}
			return U;
		} else if (endOfSnapshot) {
			// Serving the marker leaves the cache stale, so the next read recomputes it from the
			// queued entries.
			endOfSnapshot = false;
			minimumSequence = -1;
			if (! assertionsDisabled && ! checkInvariants()) {
				throw new AssertionError();
			}
			return MessageKeys.END_OF_SNAPSHOT;
		}
		for (Iterator it = queued.iterator(); it.hasNext(); ) {
			final ConflationEntry X = (ConflationEntry) it.next();
			if (X.isReady(minSeq)) {
				invalidateMinimum(X);
				final ItemUpdate U = X.getUpdate();
				X.clear();
				size --;
				if (! X.isEmpty()) {
					// move the entry to the tail of the queue
					X.requeue();
					it.remove();
					queued.addLast(X);
					if (! assertionsDisabled && ! checkInvariants()) {
						throw new AssertionError();
					}
				} else {
					it.remove();
					final String key = MessageKeys.keyOf(U);
					entries.remove(key);
					if (! assertionsDisabled && ! checkInvariants()) {
						throw new AssertionError();
					}
				}
				return U;
			}
			if (! first) {
				break;
			}
		}
		if (! assertionsDisabled && ! checkInvariants()) {
			throw new AssertionError();
		}
		return null;
	}
	/**
	 * Records a sequence for a key, invalidating before the change and updating after so the cache
	 * stays correct.
	 */
	public void update(final String key, final long sequence) {
		if (! assertionsDisabled && key == null) {
			throw new AssertionError();
		}
		if (! assertionsDisabled && ! checkInvariants()) {
			throw new AssertionError();
		}
		final ConflationEntry X = (ConflationEntry) entries.get(key);
		if (X == null) {
			// With no entry, a positive sequence is stored in a new empty entry for the next
			// submit under that key to find.
			if (sequence > 0) {
				final ConflationEntry N = ConflationEntry.create(conflating);
				N.setSequence(sequence);
				entries.put(key, N);
				if (! assertionsDisabled && ! checkInvariants()) {
					throw new AssertionError();
				}
			}
			return;
		}
		invalidateMinimum(X);
		X.setSequence(sequence);
		updateMinimum(X);
		if (! assertionsDisabled && ! checkInvariants()) {
			throw new AssertionError();
		}
	}
	/**
	 * Recomputes only when stale, so repeated calls reuse the cached value.
	 */
	public long getMinimumSequence() {
		if (minimumSequence == -1) {
			recomputeMinimum();
		}
		return minimumSequence;
	}
	/**
	 * Yields 0 while a pending entry or the marker waits; otherwise the smallest queued sequence,
	 * e.g. sequences 7 and 4 with one entry lacking a sequence give 4.
	 */
	private void recomputeMinimum() {
		boolean first = FieldStateTracker.needsInit();
		if (pending.isEmpty() && ! endOfSnapshot) {
			for (Iterator it = queued.iterator(); it.hasNext(); ) {
				final ConflationEntry X = (ConflationEntry) it.next();
				if (! assertionsDisabled && X.isEmpty()) {
					throw new AssertionError();
				}
				if (X.hasSequence() && (minimumSequence == -1 || X.getSequence() < minimumSequence)) {
					minimumSequence = X.getSequence();
					if (minimumSequence == 0) {
						return;
					}
				}
				if (first) {
					break;
				}
			}
			if (minimumSequence == -1) {
				// Marks the cache valid with no sequence constraint.
				minimumSequence = Long.MAX_VALUE;
			}
		} else {
			minimumSequence = 0;
		}
	}
	/**
	 * Drops map entries whose isExpired reports true for the current wall-clock time.
	 */
	public void removeExpired() {
		boolean first = FieldStateTracker.needsInit();
		if (! assertionsDisabled && ! checkInvariants()) {
			throw new AssertionError();
		}
		final long now = System.currentTimeMillis();
		for (Iterator it = entries.entrySet().iterator(); it.hasNext(); ) {
			final ConflationEntry X = (ConflationEntry) ((Map.Entry) it.next()).getValue();
			if (X.isExpired(now)) {
				it.remove();
			}
			if (first) {
				break;
			}
		}
		if (! assertionsDisabled && ! checkInvariants()) {
			throw new AssertionError();
		}
	}
}
