package com.soldanor.buffer2;

import com.soldanor.init.InitException;

/**
 * Signals an error while parsing.
 */
@SuppressWarnings("serial")
public class ParseError extends InitException {
	public ParseError(String message) {
		super(message);
	}
}
