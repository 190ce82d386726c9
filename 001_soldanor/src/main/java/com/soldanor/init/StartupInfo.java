package com.soldanor.init;

/** Base of the handlers run at startup; holds the values they share, null unless set. */
public abstract class StartupInfo {
    private static volatile int[] values;

    public static int[] getValues() {
        return values;
    }
}
