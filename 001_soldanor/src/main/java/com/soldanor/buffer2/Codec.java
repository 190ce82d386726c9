/*
 * Turns a percent-encoded value into text. %XX adds one byte and + adds a space, while runs of
 * other characters add their own UTF-8 bytes. The collected bytes are then decoded as UTF-8.
 */
package com.soldanor.buffer2;

import java.io.ByteArrayOutputStream;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * Decoding of percent-encoded values (as in form bodies and queries): %XX stands
 * for a byte of the UTF-8 text and + for a space.
 */
public final class Codec {

	private Codec() {
	}

	public static String decodeValue(String encoded) throws WrappedError {
		// A value with no escape is returned as it is, with nothing decoded.
		if (encoded.indexOf('%') == -1 && encoded.indexOf('+') == -1) {
			return encoded;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(encoded.length());
		for (int i = 0; i < encoded.length(); i++) {
			char c = encoded.charAt(i);
			if (c == '%') {
				// Both hex digits must exist and be valid. For example, a trailing "%4" fails the
				// bound, and "%zz" fails the digit check; either case throws.
				int high = i + 2 < encoded.length() ? Character.digit(encoded.charAt(i + 1), 16) : -1;
				int low = high != -1 ? Character.digit(encoded.charAt(i + 2), 16) : -1;
				if (low == -1) {
					throw new WrappedError("Malformed percent-encoding at " + i + " in " + encoded);
				}
				// "%2F" gives high 2 and low 15, which is the byte 0x2F.
				bytes.write(high << 4 | low);
				i += 2;
			} else if (c == '+') {
				bytes.write(' ');
			} else {
				int end = i;
				while (end < encoded.length() && encoded.charAt(end) != '%' && encoded.charAt(end) != '+') {
					end++;
				}
				byte[] utf8 = encoded.substring(i, end).getBytes(StandardCharsets.UTF_8);
				bytes.write(utf8, 0, utf8.length);
				// Setting i to end minus 1 makes the loop's increment land on the % or + that
				// ended the run.
				i = end - 1;
			}
		}
		byte[] data = bytes.toByteArray();
		try {
			// endOfInput is true, so a character cut off at the end fails as malformed UTF-8.
			return new String(ArrayUtil.decode(data, 0, data.length, true));
		} catch (CharacterCodingException | RangeError e) {
			throw new WrappedError("Percent-encoding of " + encoded + " is not UTF-8", e);
		}
	}
}
