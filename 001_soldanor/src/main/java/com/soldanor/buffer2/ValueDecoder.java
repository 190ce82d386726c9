/*
 * Decodes a value through Codec.decodeValue and lets its WrappedError propagate to the caller.
 */
package com.soldanor.buffer2;

import com.soldanor.util.ThrowingDecoder;

final class ValueDecoder implements ThrowingDecoder<WrappedError> {

	@Override
	public String decode(String encoded) throws WrappedError {
		return Codec.decodeValue(encoded);
	}
}
