package com.soldanor.buffer2;

/**
 * Marker type for the package-private constructors of
 * {@link CharDecoder} and {@link CharEncoder}.
 */
class CodecAccess {
	// empty
}
