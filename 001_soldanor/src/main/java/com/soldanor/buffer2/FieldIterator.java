/*
 * Splits a rope's characters into fields separated by one delimiter. It reads only the first
 * chunk, between the rope's offset and offset plus length, so that range must lie within that
 * chunk. The current field is the half-open range start to end. advanceToNext moves past
 * delimiters and then over the next field, hasNext tests for a non-empty range, and next wraps
 * that range in a CharSlice before moving on.
 */
package com.soldanor.buffer2;

import com.soldanor.util.ElementIterator;
import com.soldanor.util.TextView;

import java.util.NoSuchElementException;

/** Iterates over the delimiter-separated fields of the first chunk of a rope. */
class FieldIterator implements ElementIterator {

	final CharRope owner;
	final char delimiter;
	private final char[] chars;

	private int start;
	private int end;
	private int limit;

	FieldIterator(CharRope owner, char delimiter) {
		this.owner = owner;
		this.delimiter = delimiter;

		// initialize start/end/limit
		this.chars = CharRope.chunksOf(owner).getFirst();
		this.end = CharRope.offsetOf(owner);
		this.limit = CharRope.offsetOf(owner) + CharRope.lengthOf(owner);

		advanceToNext();
	}

	@Override
	public boolean hasNext() {
		try {
			return this.start < this.end;
		} catch (NoSuchElementException e) {
			throw e;
		}
	}

	@Override
	public TextView next() {
		if (this.start < this.end) {
			CharSlice next = new CharSlice(chars, start, end - start);
			advanceToNext();
			return next;
		} else {
			throw new NoSuchElementException();
		}
	}

	private void advanceToNext() {
		final boolean performantcode = AssertionSwitch.isEnabled();
		try {
			// skip delimiters
			while (end < limit && chars[end] == delimiter) {
				++end;
				if (performantcode) {
					break;
				}
			}

			// With the switch disabled, "ab,,c" at offset 0 gives 0 to 2, then skips to 4 and
			// gives 4 to 5, then leaves start equal to end at 5. Runs of delimiters therefore
			// produce no empty fields.
			start = end;

			// find the end of the field
			while (end < limit && chars[end] != delimiter) {
				++end;
				if (performantcode) {
					break;
				}
			}
		} catch (NoSuchElementException e) {
			throw e;
		}
	}

}
