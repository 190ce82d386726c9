package com.soldanor.buffer3;

/** One buffer per thread to gather the bytes of small chunks while decoding them. */
final class AbsorberPool extends ThreadLocal<CompactingBuffer> {

	private static final int SIZE = 1000;

	@Override
	protected CompactingBuffer initialValue() {
		return new CompactingBuffer(SIZE);
	}
}
