package com.soldanor.buffer2;

/** A view over a range of a byte array. */
final class ByteCursor {

	private final byte[] bytes;

	/**
	 * Starting point of the range.
	 */
	private int position;

	/**
	 * Exclusive end of the range.
	 */
	private int limit;

	final BodyDecoder owner;

	static byte[] bytesOf(ByteCursor cursor) {
		return cursor.bytes;
	}

	static int positionOf(ByteCursor cursor) {
		return cursor.position;
	}

	static int limitOf(ByteCursor cursor) {
		return cursor.limit;
	}

	private ByteCursor(BodyDecoder owner, byte[] binary) {
		this.owner = owner;
		this.bytes = binary;
		this.position = 0;
		this.limit = binary.length;
	}

	/**
	 * @param limit Exclusive limit.
	 */
	private ByteCursor(BodyDecoder owner, byte[] binary, int position, int limit) {
		this.owner = owner;
		this.bytes = binary;
		this.position = position;
		this.limit = limit;
	}

	ByteCursor(BodyDecoder owner, byte[] binary, int position, int limit, CharsetResolver tag) {
		this(owner, binary, position, limit);
	}
}
