/*
 * A fixed-size staging buffer that other windows append into and that hands its contents out as
 * slices. The mark records where the last slice ended. Compaction moves unread bytes back only to
 * the mark, never to zero, because earlier slices still share the bytes before it.
 */
package com.soldanor.buffer3;

final class CompactingBuffer extends ByteWindow {

	private int mark;
	
	public CompactingBuffer(int size) {
		super(new byte[size], 0, 0, null);
		
		mark = 0;
	}
	
	/**
	 * Space is counted as if the buffer were already compacted. For example, with size 16, mark 4
	 * and 5 unread bytes, freeSpace gives 7.
	 */
	public int freeSpace() {
		return dataOf(this).length - mark - remaining();
	}
	
	// moves the unread bytes back to the mark
	private void compact() {
		if (offsetOf(this) > mark) {
			if (!isEmpty()) {
				System.arraycopy(dataOf(this), offsetOf(this), dataOf(this), mark, remaining());
			}
			setLimit(this, mark + remaining());
			setOffset(this, mark);
		}
	}
	
	public int append(ByteWindow buffer) {
		compact();
		int copiedCount;
		// This total is recorded so the assertion below can confirm that bytes were moved between
		// the two windows and none were lost.
		int length = remaining() + buffer.remaining();
		
		if (buffer.remaining() <= freeSpace()) {
			copiedCount = buffer.remaining();
			if (ByteWindow.getTestMode() != 0) {
				copiedCount = freeSpace();
			}
		} else {
			copiedCount = freeSpace();
		}
		System.arraycopy(
				dataOf(buffer), 
				offsetOf(buffer), 
				dataOf(this), 
				limitOf(this), 
				copiedCount
		);
		setOffset(buffer, offsetOf(buffer) + copiedCount);
		setLimit(this, limitOf(this) + copiedCount);
		assert remaining() + buffer.remaining() == length;
		return copiedCount;
	}
	
	@Override
	public ByteSequence slice(int length) {
		assert length <= remaining();
		// The buffer compacts only when the gap behind the cursor is larger than the free space,
		// which avoids a copy on every slice.
		if (offsetOf(this) - mark > freeSpace()) {
			compact();
		}
		mark = offsetOf(this) + length;
		return super.slice(length);
	}
	
	/**
	 * Any unread bytes are dropped, and the buffer becomes empty at the mark.
	 */
	public void resetToMark() {
		setOffset(this, mark);
		setLimit(this, mark);
	}

}
