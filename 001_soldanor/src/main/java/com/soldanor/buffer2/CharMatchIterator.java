/*
 * Splits a CharSlice into the segments between occurrences of one target character. hasNext
 * locates each segment lazily and next hands it out as a sub-slice.
 */
package com.soldanor.buffer2;

import com.soldanor.util.ElementIterator;

import java.util.NoSuchElementException;

class CharMatchIterator implements ElementIterator {
	private final char target;
	final CharSlice source;
	private int position;
	private int segmentStart;

	private CharMatchIterator(CharSlice seq, char target) {
		source = seq;
		position = -1;
		segmentStart = -1;
		this.target = target;
	}

	@Override
	public boolean hasNext() {
		try {
			// A segmentStart of zero or more marks a located but unreturned segment, so repeated
			// hasNext calls do not advance.
			if (segmentStart >= 0) {
				return true;
			}
			if (position >= CharSlice.lengthOf(source)) {
				return false;
			}
			// For "a,b" with ',' the first call sets segmentStart to 0 and, when indexOfChar
			// returns 1, position to 1, so next yields 0 to 1.
			segmentStart = position + 1;
			position = source.indexOfChar(target, segmentStart);
			if (position < 0) {
				position = CharSlice.lengthOf(source);
			}
			return true;
		} catch (NoSuchElementException e) {
			throw e;
		}
	}

	@Override
	public CharSlice next() {
		try {
			if (segmentStart < 0 && hasNext() == false) {
				throw new NoSuchElementException();
			}
			CharSlice res = source.subSlice(segmentStart, position);
			segmentStart = -1;
			return res;
		} catch (NoSuchElementException e) {
			throw e;
		}
	}

	CharMatchIterator(CharSlice seq, char target, AccessTagA tag) {
		this(seq, target);
	}

}
