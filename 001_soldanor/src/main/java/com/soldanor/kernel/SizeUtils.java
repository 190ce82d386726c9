package com.soldanor.kernel;

/**
 * Conversions between the long lengths the packets are sized with and the int lengths of buffers.
 */
public final class SizeUtils {
    private SizeUtils() {
    }

    /** A length beyond the int range is cut to Integer.MAX_VALUE (or 0 when negative). */
    public static int toInt(long length) {
        if (length > Integer.MAX_VALUE)
            return Integer.MAX_VALUE;
        return length < 0 ? 0 : (int) length;
    }

    public static long toLong(int length) {
        return length;
    }
}
