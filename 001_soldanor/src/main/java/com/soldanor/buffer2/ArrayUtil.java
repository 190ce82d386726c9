package com.soldanor.buffer2;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Conversions between UTF-8 bytes and chars, and array helpers they use.
 */
public final class ArrayUtil {

	// the coders keep state between calls, so each thread has its own
	private static final ThreadLocal<CharDecoder> decoders = ThreadLocal
			.withInitial(() -> new CharDecoder(StandardCharsets.UTF_8, null));

	private static final ThreadLocal<CharEncoder> encoders = ThreadLocal
			.withInitial(() -> new CharEncoder(StandardCharsets.UTF_8, null));

	private ArrayUtil() {
	}

	/** The room needed for length items growing by the given factor each. */
	static int scaledLength(int length, float factor) {
		return (int) Math.ceil(length * (double) factor);
	}

	static char[] truncate(char[] chars, int length) {
		return chars.length == length ? chars : Arrays.copyOf(chars, length);
	}

	static byte[] truncate(byte[] bytes, int length) {
		return bytes.length == length ? bytes : Arrays.copyOf(bytes, length);
	}

	/**
	 * Decodes UTF-8 bytes; unless endOfInput, a character cut at the end throws
	 * RangeError with the chars decoded and the count of bytes left.
	 */
	public static char[] decode(byte[] bytes, int start, int length, boolean endOfInput)
			throws CharacterCodingException, RangeError {
		return CharDecoder.decode(decoders.get(), bytes, start, length, endOfInput);
	}

	public static byte[] encode(char[] chars, int start, int length) throws CharacterCodingException {
		return CharEncoder.encode(encoders.get(), chars, start, length);
	}
}
