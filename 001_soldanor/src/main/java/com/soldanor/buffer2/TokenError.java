/*
 * Exception carrying a label, a numeric code, a text and a flagged marker, all fixed at
 * construction. The four-argument constructor sets flagged to false. The fields are
 * package-private, so classes in this package can read them without the getters.
 */
package com.soldanor.buffer2;

import com.soldanor.init.InitException;

@SuppressWarnings("serial")
public class TokenError extends InitException {

	final int code;

	final String text;

	final String label;

	final boolean flagged;

	public TokenError(String label, int code, String text, String message) {
		super(message);
		this.code = code;
		this.text = text;
		this.label = label;
		this.flagged = false;
	}

	public TokenError(String label, int code, String text, boolean flagged, String message) {
		super(message);
		this.code = code;
		this.text = text;
		this.label = label;
		this.flagged = flagged;
	}

	/**
	 * Get code that identifies the error
	 */
	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}

	public String getLabel() {
		return label;
	}

	public boolean isFlagged() {
		return flagged;
	}
}
