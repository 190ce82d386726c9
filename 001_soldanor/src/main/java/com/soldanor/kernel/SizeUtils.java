package com.soldanor.kernel;

/**
 * Conversions between the long lengths the packets are sized with and the int lengths of buffers.
 */
public final class SizeUtils {
    private SizeUtils() {
    }

    /** A length beyond the int range is cut to Integer.MAX_VALUE. */
    public static int toInt(long length) {
        return (int) Math.min(length, Integer.MAX_VALUE);
    }

    public static long toLong(int length) {
        return length;
    }
}
