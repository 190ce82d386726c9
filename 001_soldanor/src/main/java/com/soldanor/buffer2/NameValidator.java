/*
 * Tells whether a string is usable as an HTTP header name.
 */
package com.soldanor.buffer2;

/** Checks header names against the token syntax of HTTP. */
public final class NameValidator {

	private static final String SEPARATORS = "()<>@,;:\\\"/[]?={} \t";

	private NameValidator() {
	}

	public static boolean isValid(String name) {
		if (name == null || name.isEmpty()) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Rejects space and control characters (32 or less), DEL and non-ASCII (127 up), and
			// separators, so "Content-Type" passes but "a b" fails.
			if (c <= 32 || c >= 127 || SEPARATORS.indexOf(c) != -1) {
				return false;
			}
		}
		return true;
	}
}
