package com.soldanor.buffer2;

/**
 * Marker type for the package-private constructor of
 * {@link ChunkCursor}.
 */
class CursorAccessTag {
	// empty
}
