package com.soldanor.util;

import java.lang.management.ManagementFactory;

/** Facts about the threads of the Java runtime. */
public final class ThreadUtils {
    private ThreadUtils() {
    }

    /** The number of live threads. */
    public static int getThreadCount() {
        return ManagementFactory.getThreadMXBean().getThreadCount();
    }
}
