/*
 * A view of a range of a char array that searches, splits and slices the range without copying.
 * Every index it returns or takes is counted from the range's start, so sub-slices made from it
 * still point into the same array.
 */
package com.soldanor.buffer2;

import com.soldanor.util.ElementIterator;
import com.soldanor.util.SafeString;
import com.soldanor.util.TextView;

/** A piece of text standing in a range of a char array, which it shares. */
final class CharSlice implements TextView {

	private final char[] chars;

	private final int start;

	private final int length;

	CharSlice(char[] chars, int start, int length) {
		// The array is stored, not copied, so later writes to it show through this slice and
		// through every slice made from it.
		this.chars = chars;
		this.start = start;
		this.length = length;
	}

	static int lengthOf(CharSlice slice) {
		return slice.length;
	}

	/** Where the pattern first stands in the range, counted from its start, or -1. */
	static int indexOf(String pat, char[] data, int offset, int length) {
		// This is the last start where the pattern still fits. If the pattern is longer than the
		// range, last is below offset and the result is -1. For "ab" in "xxab" with offset 2 and
		// length 2, last is 2 and the result is 0.
		int last = offset + length - pat.length();
		outer: for (int i = offset; i <= last; i++) {
			for (int j = 0; j < pat.length(); j++) {
				if (data[i + j] != pat.charAt(j)) {
					continue outer;
				}
			}
			return i - offset;
		}
		return -1;
	}

	@Override
	public int length2() {
		return length;
	}

	@Override
	public SafeString cursor() {
		return SafeString.of(chars, start, length);
	}

	@Override
	public TextView slice(int from) {
		return subSlice(from, length);
	}

	@Override
	public CharSlice subSlice(int from, int to) {
		// This bounds check runs only with assertions enabled.
		assert from >= 0 && from <= to && to <= length;
		return new CharSlice(chars, start + from, to - from);
	}

	@Override
	public int indexOf(String pat) {
		return indexOf(pat, chars, start, length);
	}

	@Override
	public int indexOfChar(char ch, int from) {
		// from is counted from the slice's start, so the search begins at start + from, and the
		// hit is turned back into that count.
		for (int i = start + from; i < start + length; i++) {
			if (chars[i] == ch) {
				return i - start;
			}
		}
		return -1;
	}

	@Override
	public boolean startsWith(String pat) {
		// The length check keeps the search inside the slice; the search then covers exactly
		// pat.length() chars and matches only at 0.
		return pat.length() <= length && indexOf(pat, chars, start, pat.length()) == 0;
	}

	@Override
	public ElementIterator elementAt(char breakAt) {
		return new CharMatchIterator(this, breakAt, null);
	}

	@Override
	public String toString() {
		return new String(chars, start, length);
	}
}
