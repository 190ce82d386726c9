package com.soldanor.buffer3;

final class ByteArrays {

	private ByteArrays() {
	}

	/** Copies length bytes of source from sourceOffset into destination at destinationOffset. */
	static void copy(byte[] destination, byte[] source, int sourceOffset, int length, int destinationOffset) {
		System.arraycopy(source, sourceOffset, destination, destinationOffset, length);
	}
}
