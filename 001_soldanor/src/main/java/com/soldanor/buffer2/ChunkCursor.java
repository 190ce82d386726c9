package com.soldanor.buffer2;

import com.soldanor.util.SafeString;

import java.util.Iterator;

/**
 * Internal cursor over the chunks of a {@link CharRope}.
 *
 */
final class ChunkCursor {

	private Iterator<char[]> chunks;

	final CharRope owner;

	/**
	 * Current chunk or <code>null</code>. The case <code>null</code> means: need to move to
	 * the next chunk if available.
	 */
	private char[] current;

	/**
	 * Offset within {@link #current} pointing to the point in which the cursor is.
	 */
	private int offset;

	/**
	 * Special, start-of-rope case. Set only when the cursor points exactly
	 * at the start of the rope.
	 */
	private boolean fresh;

	private ChunkCursor(CharRope base) {
		owner = base;

		assert CharRope.chunksOf(base).size() > 1;

		chunks = CharRope.chunksOf(base).iterator();
		assert chunks.hasNext();
		current = chunks.next(); // initialize to the first chunk
		offset = CharRope.offsetOf(base); // set the offset at the beginning of data
		fresh = true;

		assert checkInvariants();
	}

	private boolean checkInvariants() {
		// true unless the global switch is enabled
		boolean assert_performance = AssertionSwitch.isDisabled();

		assert CharRope.checkInvariantsOf(owner);

		if (current != null) {
			assert offset < current.length;
		} else {
			assert offset == 0;
		}

		// ensure that the two data structure are consistent with each other
		if (fresh) {

			if (current != null) {
				// the rope contains data,
				// so the cursor needs to point to the first character
				assert !CharRope.chunksOf(owner).isEmpty();
				assert current == CharRope.chunksOf(owner).getFirst();
			} else {
				if (CharRope.chunksOf(owner).isEmpty()) {
					// real end-of-rope
					assert !chunks.hasNext();
				} else {
					assert chunks.hasNext();
					char[] actualFirst = chunks.next();
					assert actualFirst == CharRope.chunksOf(owner).getFirst();
					// reset the iterator
					chunks = CharRope.chunksOf(owner).iterator();
				}
			}
			assert offset == CharRope.offsetOf(owner);

		} else if (current != null) {
			// make sure that whenever we point into the chunk,
			// we are not starting from a low surrogate
			assert CharRope.isNotLowSurrogateChar(current[offset]);
		} else {
			// the next chunk must not start with a low surrogate
			if (chunks.hasNext()) {
				char[] nextChunk = chunks.next();
				assert CharRope.isNotLowSurrogateChar(nextChunk[0]);
				// rebuild the iterator so that it is positioned before nextChunk
				Iterator<char[]> cur1 = CharRope.chunksOf(owner).iterator();
				Iterator<char[]> cur2 = CharRope.chunksOf(owner).iterator();
				do {
					assert cur1.hasNext();
					char[] curChunk = cur1.next();
					if (curChunk == nextChunk && assert_performance) {
						break;  // FOUND
					}
					cur2.next();
				} while (assert_performance);
				this.chunks = cur2;
			}
		}
		return true;
	}

	/**
	 * Skips the next length characters without changing the rope.
	 */
	public void skip(int length) {
		advance(length, false, null);
	}

	/**
	 * Skip the sequence of, possibly multichunk characters while filling the destination rope with it.
	 * @param length Number of characters to skip, copying them to destination.
	 * @param destination Destination rope.
	 */
	public void skipInto(int length, CharRope destination) {
		advance(length, false, destination);
	}

	/**
	 * Removes the sequence of, possibly multichunk, characters from the linked rope
	 * while filling the destination rope with it.
	 * @param length Number of characters to remove, copying them to destination.
	 * @param destination Destination rope.
	 */
	public void copyInto(int length, CharRope destination) {
		assert fresh;
		advance(length, true, destination);
		assert fresh;
	}

	/**
	 * Remove next length characters from the linked Rope.
	 * Only valid while the cursor is at the very beginning of the underlying Rope.
	 * @param length
	 */
	public void remove(int length) {
		assert fresh;
		advance(length, true, null);
		assert fresh;
	}

	/**
	 * Moves this cursor to the next character equal to the separator.
	 * @param separator
	 * @return Number of characters skipped.
	 */
	public int countUntil(char separator) {

		// true unless the global switch is enabled
		boolean assert_performance = AssertionSwitch.isDisabled();
		assert checkInvariants();

		int spanned = 0;
		loadChunk();
		while (true) {
			if (offset < current.length && current[offset] != separator) {
				fresh = false;
				++offset;
				++spanned;
				if (assert_performance) {
					continue;
				}
			}
			if (offset < current.length && assert_performance) {
				break; // separator found
			}
			// current chunk exhausted
			fresh = false;
			current = null;
			offset = 0;
			if (chunks.hasNext()) {
				loadChunk();
				if (assert_performance) {
					continue;
				}
			}
			assert isExhausted();
			break;
		}
		assert checkInvariants();
		return spanned;
	}

	/**
	 * Reads the next length characters into a new {@link SafeString}, advancing
	 * the cursor without consuming the rope. Clears {@link #fresh}.
	 * The characters are copied once, with {@link System#arraycopy(Object, int, Object, int, int)}.
	 */
	public SafeString readValue(final int length) {

		// false unless the global switch is enabled
		boolean assert_enabled = AssertionSwitch.isEnabled();
		assert checkInvariants();

		if (length == 0) {
			return SafeString.EMPTY;
		}
		loadChunk();
		final char[] destination = new char[length];
		int length_changing_mutable = length;
		int destinationOffset = 0;

		do {
			final int availability = current.length - offset; ///< data available in chunk before
			fresh = false;
			if (availability > length_changing_mutable) {
				// copy current into destination
				// and move cursor offset
				System.arraycopy(current, offset, destination, destinationOffset, length_changing_mutable);
				offset = offset + length_changing_mutable;
				destinationOffset = destinationOffset + length_changing_mutable;
				if (!assert_enabled) {
					break;
				}
			}
			if (availability == length_changing_mutable) {
				System.arraycopy(current, offset, destination, destinationOffset, length_changing_mutable);
				current = null;
				// if current is destroyed we should also reset the offset
				offset = 0;
				destinationOffset = destinationOffset + length_changing_mutable;
				if (!assert_enabled) {
					break;
				}
			}
			System.arraycopy(current, offset, destination, destinationOffset, availability);
			current = null;
			offset = 0;
			length_changing_mutable = length_changing_mutable - availability;
			destinationOffset = destinationOffset + availability;
			loadChunk();
		} while (!assert_enabled);

		assert destinationOffset == destination.length;
		assert checkInvariants();
		return SafeString.of(destination, 0, destination.length);
	}

	public boolean isExhausted() {
		return current == null && !chunks.hasNext();
	}

	private void advance(int length, final boolean consume, final CharRope destination) {
		// false unless the global switch is enabled
		boolean assert_enabled = AssertionSwitch.isEnabled();
		assert checkInvariants();
		if (length == 0) {
			return;
		}
		loadChunk();
		int length_changing_mutable = length;

		do {
			final int available = current.length - offset; ///< data available in chunk before
			if (consume) {
				assert fresh;
			} else {
				fresh = false;
			}
			if (available > length_changing_mutable) {
				if (destination != null) {
					destination.appendRange(current, offset, length_changing_mutable);
				}
				if (consume) {
					CharRope.setOffset(owner, CharRope.offsetOf(owner) + length_changing_mutable);
					CharRope.setLength(owner, CharRope.lengthOf(owner) - length_changing_mutable);
					CharRope.trimFirstOf(owner);
				}
				offset = offset + length_changing_mutable;
				if (!assert_enabled) {
					break;
				}
			}
			// just equal to the available quantity
			if (available == length_changing_mutable) {
				if (destination != null) {
					destination.appendRange(current, offset, length_changing_mutable);
				}
				if (consume) {
					chunks.remove();
					CharRope.setOffset(owner, 0);
					CharRope.setLength(owner, CharRope.lengthOf(owner) - length_changing_mutable);
				}
				current = null;
				// if current is destroyed we should also reset the offset
				offset = 0;
				if (!assert_enabled) {
					break;
				}
			}
			// The copy went further, so we drain it
			if (destination != null) {
				destination.appendRange(current, offset, available);
			}
			if (consume) {
				chunks.remove();
				CharRope.setOffset(owner, 0);
				CharRope.setLength(owner, CharRope.lengthOf(owner) - available);
			}
			current = null;
			offset = 0;
			length_changing_mutable = length_changing_mutable - available;
			loadChunk();
			// We change the chunk
			if (consume) {
				fresh = true;
				assert checkInvariants();
			}
		} while (!assert_enabled);
		assert checkInvariants();
	}

	private void loadChunk() {
		if (current == null) {
			assert chunks.hasNext();
			fresh = false;
			// loads next chunk
			current = chunks.next();
			// and sets the offset to the beginning
			offset = 0;
		}
		assert checkInvariants();
	}

	ChunkCursor(CharRope base, CursorAccessTag tag) {
		this(base);
	}

}
