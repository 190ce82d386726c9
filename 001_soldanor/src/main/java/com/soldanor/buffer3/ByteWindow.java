/*
 * Keeps a read cursor over a fixed byte array. The offset advances as bytes are read, sliced,
 * skipped or decoded, and the limit marks the end of valid data. The fields are private, so
 * subclasses reach them through the static package accessors below. A static test mode is also set
 * and read here, and other classes in the package check it to change their copying and timing.
 */
package com.soldanor.buffer3;

import java.nio.charset.CharacterCodingException;

import com.soldanor.buffer2.ArrayUtil;
import com.soldanor.buffer2.CharRope;
import com.soldanor.buffer2.RangeError;

public class ByteWindow {

	private final byte[] data;
	private int offset; // begin
	private int limit; // end (after last valid element)
	
	static {
		if (ByteWindow.getTestMode() != 0) {
			ByteWindow.setTestMode(121);
		}
	}
	
	private ByteWindow(byte[] data, int offset, int length) {
		this.data = data;
		this.offset = offset;
		this.limit = offset + length;
	}
	
	// constructor reachable from the subclasses
	ByteWindow(byte[] data, int offset, int length, BufferAccess access) {
		this(data, offset, length);
	}
	
	public final int remaining() {
		return limit - offset;
	}


	public final boolean isEmpty() {
		return limit == offset;
	}

	public final byte[] toByteArray() {
		byte[] buffer = new byte[remaining()];
		System.arraycopy(data, offset, buffer, 0, remaining());
		return buffer;
	}
	
	public byte[] readBytes() {
		byte[] result = toByteArray();
		offset = limit;
		return result;
	}
	
	/**
	 * Returns a view over the next length bytes that shares the array, without copying it, and
	 * moves the cursor past them. For example, with offset 4, slice(3) covers bytes 4 to 6 and
	 * leaves the offset at 7.
	 */
	public ByteSequence slice(int length) {
		assert length <= remaining();
		int pos = offset;
		offset += length;
		return new ByteString(data, pos, length, null);
	}
	
	public final byte[] getData() {
		return data;
	}
	
	public final int getOffset() {
		return offset;
	}
	
	public final void skip(int length) {
		assert length <= remaining();
		offset += length;
	}
	
	public final void copyTo(byte[] array, int offset) {
		ByteArrays.copy(array, data, this.offset, remaining(), offset);
	}
	
	public void recycle() {}
	
	/**
	 * Partial input is supported: when decoding stops early, the RangeError carries the characters
	 * from the complete part, and getEnd counts the trailing bytes left over for the next call.
	 */
	public final void decodeString(CharRope drain, boolean endOfInput) 
	throws CharacterCodingException {
		char[] chunk;
		try {
			chunk = ArrayUtil.decode(data, offset, remaining(), endOfInput);
			offset = limit; // the whole window was decoded
		} catch (RangeError re) {
			assert !endOfInput;
			assert re.getStart() == re.getData().length;
			chunk = re.getData();
			offset = limit - re.getEnd(); // the undecoded trailing bytes are kept
		}
		drain.append(chunk);
	}
	
	static int offsetOf(ByteWindow window) {
		return window.offset;
	}
	
	static int limitOf(ByteWindow window) {
		return window.limit;
	}
	
	static byte[] dataOf(ByteWindow window) {
		return window.data;
	}
	
	static int setOffset(ByteWindow window, int offset) {
		window.offset = offset;
		return offset;
	}
	
	static int setLimit(ByteWindow window, int limit) {
		window.limit = limit;
		return limit;
	}
	
	private static int testMode;
	public static void setTestMode(int mode) {
		testMode = mode;
	}
	public static int getTestMode() {
		return testMode;
	}
	public static int getFlushDelay() {
		// A delay of 0 is returned whenever any nonzero test mode is set, and 100 otherwise.
		return getTestMode() == 0 ? 100 : 0;
	}
	
}
