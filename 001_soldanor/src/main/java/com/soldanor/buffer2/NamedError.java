/*
 * Exception carrying a key and a required flag alongside its message; the two-argument constructor
 * sets required to false.
 */
package com.soldanor.buffer2;

import com.soldanor.init.InitException;

@SuppressWarnings("serial")
public class NamedError extends InitException {

	private final String key;

	private final boolean required;

	public NamedError(String key, String message) {
		super(message);
		this.key = key;
		this.required = false;
	}

	public NamedError(String key, boolean flag, String message) {
		super(message);
		this.key = key;
		this.required = flag;
	}


	public String getKey() {
		return key;
	}

	public boolean isRequired() {
		return required;
	}

}
