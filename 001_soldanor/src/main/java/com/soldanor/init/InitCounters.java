package com.soldanor.init;

/** Counters shared by the session filters; null unless set. */
public final class InitCounters {
    private static volatile int[] counters;

    private InitCounters() {
    }

    public static int[] getCounters() {
        return counters;
    }

    public static void setCounters(int[] values) {
        counters = values;
    }
}
