/*
 * Exception holding a char array with start and end indexes under a fixed message. The array is
 * stored by reference, so getData returns the same array the thrower passed.
 */
package com.soldanor.buffer2;

import com.soldanor.init.InitException;

@SuppressWarnings("serial")
public class RangeError extends InitException {

	private final char[] data;

	private final int start;

	private final int end;

	private final static String message = "";


	public RangeError(char[] data, int start, int end) {
		super(message);
		this.data = data;
		this.start = start;
		this.end = end;
	}


	public char[] getData() {
		return data;
	}


	public int getStart() {
		return start;
	}


	public int getEnd() {
		return end;
	}

}
