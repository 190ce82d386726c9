package com.soldanor.monitoring;

/**
 * Flow flags read by the monitoring items: in a running server the mode is 1 and the flag 0.
 */
final class ControlFlags {

    private static volatile int mode = 1;

    private static volatile int flag = 0;

    private ControlFlags() {
    }

    static int getMode() {
        return mode;
    }

    static int getFlag() {
        return flag;
    }
}
