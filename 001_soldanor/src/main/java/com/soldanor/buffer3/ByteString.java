/*
 * Wraps a whole byte array, or a range of one, as a read-once byte sequence built on the
 * ByteWindow cursor. When the window spans the entire array, readBytes returns the backing array
 * itself instead of a copy.
 */
package com.soldanor.buffer3;

import com.soldanor.l.util.ByteHolder;

public final class ByteString extends ByteWindow implements ByteSequence {
		
	public static final ByteString EMPTY = new ByteString(new byte[0]);
	
	private ByteString(byte[] data) {
		super(data, 0, data.length, null);
	}

	private ByteString(byte[] data, int offset, int length) {
		super(data, offset, length, null);
	}

	public ByteString(ByteHolder data) {
		this(data.takeData());
	}

	@Override
	public byte[] readBytes() {
		// a window over the whole array hands out the array itself
		if (offsetOf(this) == 0 && limitOf(this) == dataOf(this).length) {
			// The offset is moved to the limit, as the copying path does, so a later read finds
			// the window empty.
			setOffset(this, limitOf(this));
			return dataOf(this);
		} else {
			return super.readBytes();
		}
	}
	
	@Override
	public ByteWindow toWindow(int offset) {
		return this;
	}
	
	// constructors reachable from the other buffer classes
	ByteString(byte[] data, int offset, int length, BufferAccess access) {
		this(data, offset, length);
	}
	
	ByteString(byte[] data, BufferAccess access) {
		this(data);
	}
}
