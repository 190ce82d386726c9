package com.soldanor.buffer3;

import java.nio.charset.CharacterCodingException;

import com.soldanor.buffer2.CharRope;

/**
 * A sequence of bytes, held in a single window or in a chain of chunks. The
 * defaults serve the sequences made of a single window.
 */
public interface ByteSequence {

	boolean isEmpty();

	/** The whole content, which is then taken out of the sequence. */
	byte[] toByteArray();

	/** The content as a single window. */
	default ByteWindow toWindow(int offset) {
		return readChunk(length3());
	}

	default int length3() {
		return toWindow(0).remaining();
	}

	/** Gives back the memory the sequence holds. */
	default void release() {
		toWindow(0).recycle();
	}

	/** A copy of the content, leaving the sequence as it is. */
	default byte[] copyBytes() {
		return toWindow(0).toByteArray();
	}

	/** The first window of the sequence, at least the given size if the content allows. */
	default ByteWindow readChunk(int desiredMinimum) {
		return toWindow(0);
	}

	/** Takes the first n bytes out, as a sequence of their own. */
	default ByteSequence split(int n) {
		return toWindow(0).slice(n);
	}

	/** Drops the first n bytes. */
	default void discard(int n) {
		toWindow(0).skip(n);
	}

	default void writeTo(byte[] destination, int off) {
		toWindow(0).copyTo(destination, off);
	}

	/** Decodes the content (UTF-8) into the rope, taking it out of the sequence. */
	default void encodeTo(CharRope rope, boolean copy) throws CharacterCodingException {
		toWindow(0).decodeString(rope, true);
	}
}
