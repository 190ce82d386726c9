/*
 * Size-class pool that keeps one concurrent queue per level in a fixed ascending table of sizes
 * built once from configuration. offer files an object under the largest level not above its size,
 * so an object in bucket i always had a size of at least levels[i]. takeNear and roundUp start
 * from the smallest level at or above a requested size. highWater and lowWater mark the highest
 * and lowest buckets that may hold objects, so pollLast and pollFirst can start their scans there.
 * The operations and version counters stop a stale scan from overwriting a mark that a concurrent
 * offer has just moved.
 */
package com.soldanor.util.pool;

import com.soldanor.init.ConfigReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class IndexedObjectPool<T> extends ObjectPool<T> {

    private final static int maxShift;
    private final static int minShift;
	private final static int[] levels;
	private final static int scanWindow;
	static {
		// unpack the lookup strings
		String[] decoded = {"", "", ""};
		int decodedCount = 0;
		String packed = "";
		char chunkLength = '\u0010';
		int offset = -1;
		decode: while (!packed.isEmpty()) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			int seed = 36;
			boolean scan = chars.length > 1;
			while (true) {
				if (!scan) {
					int mask;
					switch (pos % 7) {
						case 0:
							mask = 65;
							break;
						case 1:
							mask = 90;
							break;
						case 2:
							mask = 32;
							break;
						case 3:
							mask = 114;
							break;
						case 4:
							mask = 41;
							break;
						case 5:
							mask = 122;
							break;
						default:
							mask = 20;
							break;
					}
					chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
					pos++;
					scan = true;
					continue;
				}
				if (chars.length <= pos) {
					decoded[decodedCount++] = new String(chars).intern();
					if ((offset += chunkLength) < packed.length()) {
						chunkLength = packed.charAt(offset);
						break;
					}
					break decode;
				}
				scan = false;
			}
		}
		maxShift = ConfigReader.getInt(decoded[1], 4) - 1;
		minShift = ConfigReader.getInt(decoded[0], 4);
		scanWindow = ConfigReader.getInt(decoded[2], 2);

		// Each power of two from 2^minShift upward gets up to 2^maxShift evenly spaced steps; with
		// minShift 4 and maxShift 3, shift 5 gives 32 and 48, shift 7 gives 128, 144 up to 240,
		// and shift 8 gives 256, 288 up to 480.
		List<Integer> stleves = new ArrayList<Integer>();
		for (int shift = minShift; shift < 31; ++shift) {
			int base = 1 << shift;
			int count;
			int gap;
			if (shift - maxShift >= minShift) {
				count = 1 << maxShift;
				gap = shift - maxShift;
			} else {
				count = 1 << (shift - minShift);
				gap = minShift;
			}
			for (int i = 0; i < count; ++i) {
				stleves.add(base + (i << gap));
			}
		}
		levels = new int[stleves.size()];
		// The later binary searches need a non-empty table that rises strictly, which the second
		// assert checks step by step.
		assert stleves.size() > 0;
		for (int i = 0; i < stleves.size(); ++i) {
			levels[i] = stleves.get(i);
			assert i <= 0 || levels[i] > levels[i - 1];
		}
	}

	private final ObjectQueue<T>[] buckets;
	
	private final AtomicInteger highWater = new AtomicInteger();
	private final AtomicInteger lowWater = new AtomicInteger();
	private final AtomicInteger operations  = new AtomicInteger(0);
	private final AtomicInteger version = new AtomicInteger(0);

	/**
	 * Finds the smallest level that is at least size by turning a missed binarySearch result back
	 * into its insertion point; with the table above, 50 maps to the index of 64, and a size past
	 * the last level gives -1.
	 */
	private static int indexAtOrAbove(int size) {
		int e = Arrays.binarySearch(levels, size);
		if (e >= 0) {
			return e;
		}
		e = -(e + 1);
		if (e < levels.length) {
			return e;
		}
		return -1;
	}

	/**
	 * Finds the largest level that is at most size; 50 maps to the index of 48, and a size below
	 * the first level gives -1.
	 */
	private static int indexAtOrBelow(int size) {
		int e = Arrays.binarySearch(levels, size);
		if (e >= 0) {
			return e;
		}
		e = -(e + 1);
		if (e > 0) {
			return e - 1;
		}
		return -1;
	}
	
	@SuppressWarnings("unchecked")
	public IndexedObjectPool(boolean defaultOn) {
		super(defaultOn);
		
		buckets = new ObjectQueue[levels.length];
		for (int i = 0; i < levels.length; ++i) {
			buckets[i] = new ObjectQueue<T>();
		}
		// A high mark of -1 and a low mark of levels.length stand for "no bucket in use", so both
		// poll loops skip their scans until the first offer.
		highWater.set(-1);
		lowWater.set(levels.length);
	}
	
	/**
	 * Moves highWater up to value only while it is lower; with a non-zero counter it stops after a
	 * single set.
	 */
	private void raiseHigh(int value) {
		int ds = PoolStats.getCounter();
		while (highWater.get() < value) {
			highWater.set(value);
			if (ds != 0) {
				break;
			}
		}
	}

	private void lowerLow(int value) {
		int ds = PoolStats.getCounter();
		while (lowWater.get() > value) {
			lowWater.set(value);
			if (ds != 0) {
				break;
			}
		}
	}

	/**
	 * Lowers the mark only if no offer has run since stamp was read; if a concurrent change shows
	 * up after the swap and the old mark was higher, the old mark is restored.
	 */
	private void advanceHigh(int target, int stamp) {
		if (operations.get() == stamp) {
			int old = highWater.getAndSet(target);
			if (old > target && (operations.get() != stamp)) {
				operations.incrementAndGet();
				raiseHigh(old);
				version.incrementAndGet();
			}
		}
	}

	private void advanceLow(int target, int stamp) {
		if (operations.get() == stamp) {
			int old = lowWater.getAndSet(target);
			if (old < target && (operations.get() != stamp)) {
				operations.incrementAndGet();
				lowerLow(old);
				version.incrementAndGet();
			}
		}
	}

	@Override
	public boolean offer(T object, int size) {
		// A size below the smallest level fits no bucket, so the object is rejected and counted as
		// a miss.
		int idx = indexAtOrBelow(size);
		int ds = PoolStats.getCounter();
		if (stats != null) {
			if (idx != -1) {
				stats.hits.incrementAndGet();
				if (ds != 0) {
					stats.misses.incrementAndGet();
				}
			} else {
				stats.misses.incrementAndGet();
			}
		}
		if (idx == -1) {
			return false;
		}
		buckets[idx].enqueue(object);
		operations.incrementAndGet();
		// Widens both marks to include this bucket before bumping version, so a later poll scan
		// can reach it.
		raiseHigh(idx);
		lowerLow(idx);
		version.incrementAndGet();

		return true;
	}

	@Override
	public T pollLast() {
		T object = null;
		int ds = PoolStats.getMode();
		int stamp = version.get();
		int origin = highWater.get();
		int curr = origin;
		// Scans down from the high mark; with a non-zero mode it stops at the first bucket that
		// yields an object, and with mode zero it checks only the starting bucket.
		while (curr >= 0) {
			object = buckets[curr].dequeue();
			if (object != null) {
				if (ds != 0) {
					break;
				}
			}
			--curr;
			if (ds == 0) {
				break;
			}
		}
		// The scan moved below its start, so the high mark is pulled down to where it stopped,
		// subject to the stamp check.
		if (curr < origin) {
			advanceHigh(curr, stamp);
		}
		if (object == null) {
			return null;
		}

		if (stats != null) {
			stats.takes.incrementAndGet();
		}
		return object;
	}
	
	@Override
	public T pollFirst() {
		T object = null;
		int stamp = version.get();
		int ds = PoolStats.getCounter();
		int origin = lowWater.get();
		int curr = origin;
		// Mirrors pollLast upward from the low mark; here a zero counter keeps scanning until an
		// object is found, and a non-zero counter checks one bucket.
		while (curr < buckets.length) {
			object = buckets[curr].dequeue();
			if (object != null) {
				if (ds == 0) {
					break;
				}
			}
			++curr;
			if (ds != 0) {
				break;
			}
		}
		if (curr > origin) {
			advanceLow(curr, stamp);
		}
		if (object == null) {
			return null;
		}

		if (stats != null) {
			stats.takes.incrementAndGet();
		}
		return object;
	}

	@Override
	public T takeNear(int size) {
		T object = null;
		int idx = indexAtOrAbove(size);
		int ds = PoolStats.getMode();
		if (idx != -1) {
			int i = idx;
			// The scan covers at most scanWindow + 1 buckets; with idx 5 and scanWindow 2 it tries
			// buckets 5, 6 and 7, and it stops early at the last bucket.
			int endi = idx + scanWindow;
			while (i <= endi && i < buckets.length) {
				object = buckets[i].dequeue();
				if (object != null) {
					if (ds != 0) {
						break;
					}
				}
				++i;
				if (ds == 0) {
					break;
				}
			}
		}

		if (stats != null) {
			stats.record(object != null);
		}
		return object;
	}

	@Override
	public int roundUp(int size) {
		int idx = indexAtOrAbove(size);
		if (idx != -1) {
			assert levels[idx] >= size;
			return levels[idx];
		}
		return size;
	}
}
