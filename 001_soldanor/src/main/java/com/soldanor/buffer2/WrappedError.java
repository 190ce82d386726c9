/*
 * Exception for wrapped failures; the two-argument constructor appends the cause's string form to
 * the message.
 */
package com.soldanor.buffer2;

import com.soldanor.init.InitException;

@SuppressWarnings("serial")
public class WrappedError extends InitException {
	private static final String prefix = "";

	public WrappedError(String message) {
		super(message);
	}

	public WrappedError(String message, Exception e) {
		super(message + prefix + e);
	}
}
