package com.soldanor.buffer2;

import com.soldanor.util.ElementIterator;
import com.soldanor.util.TextView;

/**
 * Iterates over the delimiter-separated fields of a rope made of several
 * chunks: the text is joined into one chunk and gone over like a single-chunk rope.
 */
final class MultiChunkSearch implements ElementIterator {

	final CharRope source;

	private final FieldIterator fields;

	MultiChunkSearch(CharRope source, char delimiter) {
		this.source = source;
		char[] all = new char[CharRope.lengthOf(source)];
		int pos = 0;
		int skip = CharRope.offsetOf(source);
		for (char[] chunk : CharRope.chunksOf(source)) {
			int count = Math.min(chunk.length - skip, all.length - pos);
			System.arraycopy(chunk, skip, all, pos, count);
			pos += count;
			skip = 0;
		}
		CharRope joined = new CharRope();
		joined.append(all);
		this.fields = new FieldIterator(joined, delimiter);
	}

	@Override
	public boolean hasNext() {
		return fields.hasNext();
	}

	@Override
	public TextView next() {
		return fields.next();
	}
}
