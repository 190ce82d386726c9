package com.soldanor.util;

import java.util.concurrent.TimeUnit;

/** Conversions of the System.nanoTime() durations the meters measure. */
public final class TimeUtil {
    private TimeUtil() {
    }

    public static long toMillis(long nanos) {
        return TimeUnit.NANOSECONDS.toMillis(nanos);
    }
}
