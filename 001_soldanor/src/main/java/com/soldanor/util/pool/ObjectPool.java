/*
 * Base for size-aware object pools, with a factory that picks the implementation from two
 * configuration flags read once at class load. offer stores an object under a size; the poll
 * methods take from either end of the size order; takeNear takes one that fits a requested size;
 * roundUp gives the size a request would be served at. Each pool has a shared stats object that is
 * present only when defaultOn is true, so subclasses must check it for null before counting.
 */
package com.soldanor.util.pool;

import com.soldanor.init.ConfigReader;

public abstract class ObjectPool<T> {

	private static final boolean useArrayPool;
	private static final boolean useSortedPool;
	
	static {
		// unpack the lookup strings
		String[] decoded = {"", ""};
		int decodedCount = 0;
		String packed = "";
		char chunkLength = '\u0018';
		int offset = -1;
		decode: while (!packed.isEmpty()) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			int seed = 53;
			boolean scan = chars.length > 1;
			while (true) {
				if (!scan) {
					int mask;
					switch (pos % 7) {
						case 0:
							mask = 14;
							break;
						case 1:
							mask = 108;
							break;
						case 2:
							mask = 11;
							break;
						case 3:
							mask = 90;
							break;
						case 4:
							mask = 115;
							break;
						case 5:
							mask = 117;
							break;
						default:
							mask = 42;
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
		useArrayPool = ConfigReader.getBoolean(decoded[0], "", false);
		useSortedPool = ConfigReader.getBoolean(decoded[1], "", false);
	}
	
	protected final PoolStats stats;
	
	/**
	 * The array flag takes precedence over the sorted flag; the sorted flag only decides whether
	 * the sorted pool uses a lock.
	 */
	public static <T> ObjectPool<T> create(boolean defaultOn) {
		if (useArrayPool) {
			return new IndexedObjectPool<T>(defaultOn);
		} else if (useSortedPool) {
			return new SortedObjectPool<T>(true, defaultOn);
		} else {
			return new SortedObjectPool<T>(false, defaultOn);
		}
	}
	
	protected ObjectPool(boolean defaultOn) {

		// A null stats means subclasses skip all hit, miss and take counting.
		if (defaultOn) {
			stats = new PoolStats();
		} else {
			stats = null;
		}
	}
	
	public PoolStats getStats() {
		return stats;
	}
	
	public abstract boolean offer(T object, int size);
	
	public abstract T pollLast();
	
	public abstract T pollFirst();

	public abstract T takeNear(int size);
	
	public abstract int roundUp(int size);
}
