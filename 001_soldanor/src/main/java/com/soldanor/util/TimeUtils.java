package com.soldanor.util;

/** Arithmetic on System.currentTimeMillis() times and durations. */
public final class TimeUtils {
    private TimeUtils() {
    }

    public static boolean isAfter(long time, long other) {
        return time > other;
    }

    /** Tells whether the deadline has passed. */
    public static boolean isExpired(long deadline) {
        return System.currentTimeMillis() >= deadline;
    }

    /** A duration with no negative values: those stand for none. */
    public static long normalize(long duration) {
        return Math.max(duration, 0);
    }

    public static long diff(long time, long other) {
        return time - other;
    }

    public static long abs(long duration) {
        return Math.abs(duration);
    }
}
