package com.soldanor.buffer3;

/**
 * Marker type for the package-private constructors of the byte windows.
 */
class BufferAccess {
	// empty
}
